/*
 * Declares the content URI, MIME types, column names and default newest-modified-first ordering
 * for a feeds table served through a content provider. The private constructor means the class
 * only holds constants, alongside _ID and _COUNT inherited from BaseColumns.
 */
package com.valnorix.hd.app;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 本地存储的数据表格
 * 
 */
public class FileCloums implements BaseColumns {
    public static final String AUTHORITY = "com.valnorix.app";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/feeds");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/feeds";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/feeds";

    // 社区list item的id
    public static final String FILENAME = "feed_id";

    // 保存日期
    public static final String CREATE_TIME = "ctime";

    // 最后一次修改日期
    public static final String LAST_MODIFY_TIME = "mtime";

    //默认的列排序
    public static final String DEFAULT_SORT_ORDER = LAST_MODIFY_TIME + " DESC";

    private FileCloums() {
    }
}
