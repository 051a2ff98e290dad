/*
 * Plain immutable record of one call: the constructor sets all three fields once, and only the
 * getters read them back.
 */
package net.fennotia.Bean;

/**
 * 一次叫号上报：号码、叫号时间（秒）及是否已成功上报服务器。
 */
public class Call_data {
	private int number;
	private long create_time;
	private boolean is_saved;

	public Call_data(int number, long create_time, boolean is_saved) {
		this.number = number;
		this.create_time = create_time;
		this.is_saved = is_saved;
	}

	public int getNumber() {
		return number;
	}

	public long getCreate_time() {
		return create_time;
	}

	public boolean is_saved() {
		return is_saved;
	}
}
