/*
 * Adds no members of its own; all behavior comes from EntryActivity.
 */
package cn.com.talvonia.gsfw.shanghai.wxapi;

public class WXEntryActivity extends EntryActivity {
}
