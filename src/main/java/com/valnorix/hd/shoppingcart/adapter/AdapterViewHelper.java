/*
 * Holds an item's root view and a typed payload, so an adapter can look up child views by id and
 * keep its data with them.
 */
package com.valnorix.hd.shoppingcart.adapter;

import android.view.View;

public class AdapterViewHelper<P> {
	private View root;
	private P param;

	public AdapterViewHelper(View root){
		this.root = root;
	}
	
	/**
	 * The class argument only fixes T for the unchecked cast; a wrong type fails with
	 * ClassCastException where the result is assigned.
	 */
	public <T> T findViewById(Class<T> clazz, int id) {
		return (T) root.findViewById(id);
	}
	
	public View findById(int id){
		return root.findViewById(id);
	}
	
	public View getRoot(){
		return this.root;
	}

	public P getParam() {
		return (P) param;
	}

	public void setParam(P param) {
		this.param = param;
	}
}
