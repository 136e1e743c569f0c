/*
 * Callback through which the SDK hands one finished authentication outcome to the app.
 */
package com.garlator.dyrz;

public interface DYRZResult {

    void dyrzResultCallBack(DYRZResultBean bean);
}
