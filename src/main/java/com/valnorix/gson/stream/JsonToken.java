/*
 * Defines the kinds of token a streaming JSON reader reports while reading a document.
 */
package com.valnorix.gson.stream;

public enum JsonToken {
  BEGIN_ARRAY,
  END_ARRAY,
  BEGIN_OBJECT,
  END_OBJECT,
  NAME,
  STRING,
  NUMBER,
  BOOLEAN,
  NULL,
  END_DOCUMENT
}
