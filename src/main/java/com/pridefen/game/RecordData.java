/*
 * Plain holder for a labelled entry's kind, size, count, cost and option strings.
 */
package com.pridefen.game;

public class RecordData {

	public String label;
	public byte kind;
	public short width, height;
	public int count, cost;
	public String[] options;

}
