package com.tencent.zebra.util;

/** A divider row in front of a group of rows in DialogUtils' lists (DataListAdapter). */
public class DividerItem {
}
