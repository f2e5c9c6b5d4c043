/*
 * Singly linked list of Objects that tracks its first node, last node, size and a cursor
 * (currNode). Appending, removing, indexOf, firstElement and lastElement move the cursor, and
 * getNext steps it forward. Iteration is therefore firstElement followed by getNext until null.
 * Because the cursor is shared, any of these calls made during an iteration changes where the next
 * getNext continues.
 */
package com.milelio.syb.util;

public class List
{
	// The objects will be holded in the Node of singly-linked list
	class ListNode
	{
		ListNode	next;
		Object		data;

		ListNode(Object d)
		{
			data   = d;
			next   = null;
		}

		ListNode(Object d,ListNode next)
		{
			data      = d;
			this.next = next;
		}
	}

	private int       elementCount;
	/**
	 * Cursor read by getNext; null when the list is empty.
	 */
	private ListNode  currNode;
	private ListNode  lastNode;
	private ListNode  firstNode;

	public List()
	{
		elementCount  = 0;
		currNode      = null;
		lastNode      = null;
		firstNode     = null;
	}

	/**
	 * Prepends in constant time and leaves the cursor where it was.
	 */
	public void insertAtFront(Object insertItem)
	{
		if (firstNode == null)
		{
			firstNode = new ListNode(insertItem);
			lastNode = firstNode;
		}
		else
			firstNode = new ListNode(insertItem, firstNode);

		elementCount++;
	}

	/**
	 * Links the new node after lastNode and moves the cursor onto it.
	 */
	public void addElement(Object insertItem)
	{
		if (firstNode == null)
		{
			ListNode node = new ListNode(insertItem);
			lastNode = firstNode = currNode = node;
		}
		else
		{
			ListNode node = new ListNode(insertItem);
			lastNode.next = node;
			lastNode = currNode = node;
		}

		elementCount++;
	}
	/**
	 * Removes and returns the head's data, or null when the list is empty, and resets the cursor
	 * to the new head.
	 */
	public Object delFromFront()
	{
		Object  removeItem = null;

		if (firstNode != null) {

			removeItem = firstNode.data;
			if (firstNode.equals(lastNode)) {

				lastNode = null;
				firstNode = null;
			}
			else
				firstNode = firstNode.next;

			elementCount--;
			// make the current node point at the first node.
			currNode = firstNode;
		}
		return removeItem;
	}

	/**
	 * Removes and returns the tail's data, or null when empty. With more than one node, a walk
	 * from the head finds the node before the tail, which becomes both tail and cursor, so the
	 * cost grows with the list's length.
	 */
	public Object delFromBack()
	{
		Object removeItem = null;
		if (firstNode != null) {

			removeItem = lastNode.data;
			if (firstNode.equals(lastNode)){
				lastNode  = null;
				firstNode = null;
				currNode = null;
			}
			else {
				for (ListNode movePoObject  = firstNode;movePoObject != null; movePoObject = movePoObject.next)
				{
					if (movePoObject.next == lastNode)
					{
						lastNode = movePoObject;
						movePoObject.next = null;
						break;
					}
				}
				currNode = lastNode;
			}
			elementCount--;
		}
		return removeItem;
	}

	public boolean isEmpty()
	{
		return (firstNode == null);
	}

	public void removeAllElements()
	{
		// Draining from the front also leaves the cursor null.
		while (firstNode != null)
			delFromFront();
		elementCount = 0;
	}

	public Object lastElement()
	{
		Object o = null;
		if (lastNode == null)
			o = null;
		else 
		{
			currNode = lastNode;
			o = currNode.data;
		}
		return o;
	}

	public Object firstElement()
	{
		Object o = null;
		if (firstNode == null)
			o = null;
		else {
			currNode = firstNode;
			o = currNode.data;
		}
		return o;
	}

	/**
	 * Moves the cursor one node forward and returns its data. At the end it returns null and
	 * leaves the cursor on the last node; it also returns null when the list is empty or the
	 * cursor is null.
	 */
	public Object getNext()
	{
		Object o = null;
		if (firstNode == null || currNode == null)
			o = null;
		else
		{
			o = null;
			if (currNode.next != null)
			{
				currNode = currNode.next;
				o = currNode.data;
			}
		}
		return o;
	}

	/**
	 * Removes the first node whose data matches by obj.equals and reports whether one was removed.
	 * Removing the head moves the cursor to the new head; removing a later node leaves the cursor
	 * on the node before it; with no match the cursor is restored.
	 */
	public boolean removeElement(Object obj)
	{  
		boolean ret = false;
		if (firstNode == null)	
			ret = false;
		else
		{
			ListNode tmpListNode = currNode;

			ListNode pNode = firstNode;

			if(obj.equals(pNode.data))
			{
				if (firstNode.equals(lastNode))
				{
					lastNode = null;
					firstNode = null;
				}
				else
					firstNode = firstNode.next;
				currNode = firstNode;
				ret = true;
			}
			else
			{
				while(pNode != null && pNode.next != null){
					if(obj.equals(pNode.next.data)) {
						pNode.next = pNode.next.next;
						// the removed node was the last one
						if (pNode.next == null)
							lastNode = pNode;
						ret = true;
						break;
					}
					pNode = pNode.next;
				}
				if (ret)
					currNode = pNode;
				else
					currNode = tmpListNode; 
			}

			if (ret)
				elementCount--;
		}
		return ret ? true:false;  
	}

	/**
	 * Returns the zero-based position of the first element equal to data, or -1. The cursor ends
	 * on the match, or null when there is none, so a following getNext returns null.
	 */
	public int indexOf(Object data)
	{
		int index = -1;
		if (firstNode != null)
		{
			currNode = firstNode;
			while(currNode != null) 
			{
				++index;
				if(currNode.data.equals(data))
					break; 
				currNode = currNode.next;
			}
			index = ((currNode == null) ? -1 : index);
		}
		else
			index = -1;
		return index;
	}
	/**
	 * Inserts data at position index: index 0 or an empty list puts it first, otherwise it goes
	 * after the node at index-1. For [a, b], index 2 stops on b and the new node becomes the tail,
	 * while index 3 inserts nothing. The cursor does not move.
	 */
	public void insert(Object data, int index)
	{
		ListNode tmp = firstNode;
		int k = 0;
		while (tmp != null && k < index - 1)
		{
			tmp = tmp.next;
			++k;
		}
		if (tmp != null || firstNode == null)
		{
			ListNode newNode = new ListNode(data);
			if (firstNode == null || index == 0)
			{
				newNode.next = firstNode;
				if (firstNode == null)
					lastNode = newNode;
				firstNode = newNode;
			}
			else
			{
				newNode.next = tmp.next;
				if (tmp.next == null)
					lastNode = newNode;
				tmp.next = newNode;
			}
			elementCount++;
		}
	}
}
