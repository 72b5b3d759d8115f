/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.valnorix.hd.danbao.views;

public class SizeListView {

}
