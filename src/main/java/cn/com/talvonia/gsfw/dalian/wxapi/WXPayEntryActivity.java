/*
 * Adds no members of its own; all behavior comes from EntryActivity.
 */
package cn.com.talvonia.gsfw.dalian.wxapi;

public class WXPayEntryActivity extends EntryActivity {
}
