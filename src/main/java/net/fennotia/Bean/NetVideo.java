/*
 * Immutable playlist entry of id, url and points; serialVersionUID is fixed at 1 so saved copies
 * stay readable while the field layout stays compatible.
 */
package net.fennotia.Bean;

import java.io.Serializable;

/**
 * 服务器播放列表中的一个视频；以Java序列化方式保存在本地配置中。
 */
public class NetVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String url;
	private int points;

	public NetVideo(int id, String url, int points) {
		this.id = id;
		this.url = url;
		this.points = points;
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public int getPoints() {
		return points;
	}
}
