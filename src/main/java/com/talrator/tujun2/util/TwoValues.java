/*
 * Immutable generic pair whose two final fields are set once in the constructor.
 */
package com.talrator.tujun2.util;

/**
 * 键值对，Request 用它按顺序组装请求参数
 */
public class TwoValues<A, B> {

	public final A first;
	public final B second;

	public TwoValues(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
