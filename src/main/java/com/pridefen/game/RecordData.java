package com.pridefen.game;

public class RecordData {

	public String label;
	public byte type;
	public short width, height;
	public int shu_cnt, mem;
	public String[] opts;

}
