/*
 * Holds one display area's layout settings as strings plus its list of actors, and turns the
 * settings into the text record built by toString.
 */
package com.solnetia.ledcenter3.protocol;

import java.util.List;

public class Area {
	
	private String AREANAME;
	
	private String LEFT;
	private String TOP;
	private String WIDTH;
	
	private String HEIGHT;
	private String WAITTYPE;
	private String BORDER;
	
	 private List<Actor> actors ;
	 
	public List<Actor> getActors() {
		return actors;
	}
	public void setActors(List<Actor> actors) {
		this.actors = actors;
	}
	public String getAREANAME() {
		return AREANAME;
	}
	public void setAREANAME(String value) {
		this.AREANAME = value;
	}
	public String getLEFT() {
		return LEFT;
	}
	public void setLEFT(String value) {
		this.LEFT = value;
	}
	public String getTOP() {
		return TOP;
	}
	public void setTOP(String value) {
		this.TOP = value;
	}
	public String getWIDTH() {
		return WIDTH;
	}
	public void setWIDTH(String value) {
		this.WIDTH = value;
	}
	public String getHEIGHT() {
		return HEIGHT;
	}
	public void setHEIGHT(String value) {
		this.HEIGHT = value;
	}
	public String getWAITTYPE() {
		return WAITTYPE;
	}
	public void setWAITTYPE(String value) {
		this.WAITTYPE = value;
	}
	public String getBORDER() {
		return BORDER;
	}
	public void setBORDER(String value) {
		this.BORDER = value;
	}
	
	@Override
	public String toString() {
	// Each setting becomes an "@!NAME=value" segment between [AREA] and [/AREA], in fixed order,
	// followed by a trailing @!. A null setting is written as null, and actors are left out. For
	// example, a name of A starts the record with [AREA]@!AREANAME=A@!LEFT=...
	StringBuilder str = new StringBuilder();
	    str.append("[AREA]");
	    str.append("@!AREANAME=").append(AREANAME);
	    str.append("@!LEFT=").append(LEFT);
	    str.append("@!TOP=").append(TOP);
	    str.append("@!WIDTH=").append(WIDTH);
	    str.append("@!HEIGHT=").append(HEIGHT);
	    str.append("@!WAITTYPE=").append(WAITTYPE);
	    str.append("@!BORDER=").append(BORDER);
	    str.append("@![/AREA]");
	    str.append("@!");
	 
		return str.toString();
	}
	
}
