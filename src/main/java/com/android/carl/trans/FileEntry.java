/*
 * Node of a singly linked list of names that insertSorted keeps in ascending String order; only
 * the head node's count is incremented, so the head's count is the list length.
 */
package com.android.carl.trans;

final class FileEntry{
	
	final FileTree owner;
	String name;//其中一员的名字 
	int count;
	FileEntry next;
	
	public FileEntry(FileTree owner,String name) {
		super();
		this.owner = owner;
		this.name=name;
		next=null;
		count=1;
	}	
	
	public final void insertSorted(FileEntry obj){
		count++;
		
		String s=obj.name;
		FileEntry pre = this;
		
		// When the new name sorts before the head, the head node stays in place and swaps names
		// with obj, which is linked in second: head "b" plus new "a" gives "a" -> "b".
		if (this.name.compareTo(s) > 0) {    
			obj.next = this.next;
			this.next = obj;
			obj.name = this.name;
			this.name=s;
		}else{		
			FileEntry  cur = this.next;	
			
			
			while (cur != null) {
				
				if (cur.name.compareTo(s) > 0)  //如果是找到发现cur确实比 obj要大的话 
				{
					obj.next = cur;// 那么就插入到cur前面
					
					pre.next = obj;				
					break;
				}
					
				pre = cur;
				cur = cur.next;
			}					
			if (cur == null) {//到达末尾，插入到最后
				pre.next = obj;
				
			}
		}
	
	}
	
}
