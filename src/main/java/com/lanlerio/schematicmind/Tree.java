/*
 * Holds one stored map's id, name, icon name and surface color; setTreeName keeps at most the
 * first 100 characters of a name.
 */
package com.lanlerio.schematicmind;

public class Tree {
	private int id;
	private String name;
	private int surfaceColor;
	private String icon;

	public Tree(int id, String name, String icon, int surfaceColor) {
		this.id = id;
		this.name = name;
		this.surfaceColor = surfaceColor;
		this.icon = icon;		
	}

	public int getID() {
		return id;
	}
	
	public void setIcon(String newIcon){
		this.icon = newIcon;
	}

	public String getIcon() {
		return icon;
	}

	public String getTreeName() {
		return name;
	}
	

	public void setTreeName(String name) {
		// A name of 150 characters becomes its first 100; shorter names are kept unchanged.
		if(name.length() < 100) {
			this.name = name;
		} else {
			this.name = name.substring(0, 100);
		}
	}
	
	public int getSurfaceColor(){
		return surfaceColor;
	}
	
	public void setSurfaceColor(int newSurface) {
		this.surfaceColor = newSurface;
	}
}
