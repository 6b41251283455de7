/*
 * Mutable holder for three strings (name, address, value) with one getter and setter each; a field
 * stays null until it is set.
 */
package com.dalleria.crypto;

public final class ReqInfoBean {
	private String address;
	private String name;
	private String value;	
	
	public void setName(String name){
		this.name = name;
	}
	public String getName(){
		return name;
	}
	public void setAddress(String address){
		this.address = address;
	}	
	public String getAddress(){
		return address;
	}		
	public void setValue(String value){
		this.value = value;
	}		
	public String getValue(){
		return value;
	}			
}
