/*
 * Holds a template string with a list of strings; the list is kept by reference, so changes the
 * caller makes to it show through getMpList.
 */
package net.fennotia.Bean;

import java.util.ArrayList;

public class AudioCallItem {

	private  String tpl;
	private ArrayList<String> mpList;
	
	public AudioCallItem(String tpl,ArrayList<String> mpList){
		this.tpl = tpl;
		this.mpList = mpList;
	}

	public String getTpl() {
		return tpl;
	}

	public void setTpl(String tpl) {
		this.tpl = tpl;
	}

	public ArrayList<String> getMpList() {
		return mpList;
	}

	public void setMpList(ArrayList<String> mpList) {
		this.mpList = mpList;
	}
	
	
}
