/*
 * Gson-mapped search autocomplete response: data holds a list of prompts, each with a title and an
 * int total.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchAutoComplate {

    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("prompt")
        public List<Prompt> promptList;

        public class Prompt {

            @SerializedName("title")
            public String title;

            @SerializedName("total")
            public int total;

        }

    }
}
