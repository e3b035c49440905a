package com.melraro.base.model;

/**
 * One case of the case list: its id and title.
 */
public class MyCase {
	public String case_id;
	public String title;
}
