/*
 * A LinkedList whose add(E) removes the head first when the list is full, so it keeps the newest
 * capacity elements.
 */
package com.solnetia.ledcenter3.utils;

import java.util.LinkedList;

/**
 * 固定长度链表
 */
public class FixSizeLinkedList<E> extends LinkedList<E> {

	private int capacity;

	public FixSizeLinkedList(int capacity) {
		super();
		this.capacity = capacity;
	}

	@Override
	public boolean add(E e) {
		if (size() + 1 > capacity) {
			super.removeFirst();
		}
		return super.add(e);
	}

}
