/*
 * Pairs a window with either a single number or a list of recent strings, and keeps at most three
 * entries in that list, newest first.
 */
package net.fennotia.Bean;

import java.util.ArrayList;

public  class Call_number {
	private String number;
	private String window;
private ArrayList<String> arrayList=new ArrayList<>();
	
	public Call_number(String number, String window) {
		this.number = number;
		this.window = window;
	}
	
	public Call_number(String window, ArrayList<String> arrayList) {
		this.window = window;
		this.arrayList = arrayList;
	}

	public String getNumber() {
		return number;
	}

	public String getWindow() {
		return window;
	}
	public ArrayList<String> getArrayList(){
		return arrayList;
	}
	/**
	 * Newest goes first. For example, [b,c,d] plus a becomes [a,b,c,d], and then d is dropped.
	 * Only one entry is removed per call.
	 */
	public void addItemToList(String text){
		arrayList.add(0, text);
        if(arrayList.size()>3)
        	arrayList.remove(arrayList.size()-1);
	}
}
