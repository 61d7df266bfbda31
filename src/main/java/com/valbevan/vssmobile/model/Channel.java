package com.valbevan.vssmobile.model;

/**
 * A favourite device folder (table favDev): scj_id and its name. Same shape as FavorNameInfo,
 * which holds the channel folders.
 */
public class Channel {
	private int id;//scj_id
	private String favorName;//收藏名称
	
	public Channel(){
		super();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getFavorName() {
		return favorName;
	}

	public String getFavorname2() {
		return favorName;
	}

	public void setFavorname(String favorname) {
		this.favorName = favorname;
	}

}
