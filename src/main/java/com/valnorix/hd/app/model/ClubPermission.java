/*
 * Holds the club permission flags that Gson reads into a private data object. Each can* method
 * reads one flag from it.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ClubPermission {
    @SerializedName("r")
    public String r;

    @SerializedName("data")
    private Data data;
    
    public class Data {
        @SerializedName("canAccess")
        private int canAccess;

        @SerializedName("canWrite")
        private int canWrite;

        @SerializedName("canLike")
        private int canLike;

        @SerializedName("canReply")
        private int canReply;

        private Data() {
        }
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean canAccess() {
        // When data is null, every can* method returns true. Otherwise only exactly 1 grants the
        // permission; for example canWrite 0 gives false.
        if (data == null) return true;
        return data.canAccess == 1;
    }

    public boolean canWrite() {
        if (data == null) return true;
        return data.canWrite == 1;
    }

    public boolean canLike() {
        if (data == null) return true;
        return data.canLike == 1;
    }

    public boolean canReply() {
        if (data == null) return true;
        return data.canReply == 1;
    }
}
