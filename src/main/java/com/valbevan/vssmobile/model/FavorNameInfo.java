/*
 * Pairs a numeric id with a favorites name; getFavorname2 returns that name, and toString labels
 * it getFavorname() in its output.
 */
package com.valbevan.vssmobile.model;

public class FavorNameInfo {
	private int id;//id值
	private String favorName;//收藏名称
	
	public FavorNameInfo(){
		super();
	}
	
	public FavorNameInfo(String favorname){
		super();
		this.favorName = favorname;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getFavorname2() {
		return favorName;
	}

	public void setFavorname(String favorname) {
		this.favorName = favorname;
	}

	@Override
	public String toString() {
		return "ChaFavorNameInfo [getId()=" + getId() + ", getFavorname()="
				+ getFavorname2() + "]";
	}

}
