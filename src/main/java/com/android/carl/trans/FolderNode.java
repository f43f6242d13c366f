/*
 * Node in the FileTree chain. The head, named "head", keeps subdirectory names in its own
 * FileEntry list and tracks the tail in lastFolder. The nodes after it hold one extension group
 * each, so addEntry must be called on the head.
 */
package com.android.carl.trans;

import android.util.Log;

final class FolderNode {
	final FileTree owner;
	String name;
	FolderNode nextFolder;
	FileEntry firstFile;
	FolderNode lastFolder;
	public FolderNode(FileTree owner) {
		super();
		this.owner = owner;	
		this.name="head";
		nextFolder=null;
		lastFolder=this;
		firstFile=null; 
	}
	private FolderNode(final FileTree owner,String name) {
		super();
		this.owner = owner;	
		this.name=name;
		nextFolder=null;
		lastFolder=this;
		firstFile=null; 
	}	
	  //得到文件名的后缀
	  private static String getExtension(String f) {
	    // Returns the text from the last dot on: "a.tar.gz" gives ".gz". A name with no dot
	    // returns the whole name, so "README" forms its own group.
	    int i = f.lastIndexOf(".");

	    if (i == -1) {
	    	i=0;
	     }  
	      return f.substring(i);
	    }
	  
	  
	  public final void addEntry(String newName,boolean isFolder){
		  // Null or empty names are ignored.
		  if(newName==null||newName.equals("")) return;
		  
		  if(isFolder){
			//如果添加是   目录的话  就不会有下面什么事
			
			FileEntry child=new FileEntry(owner,newName); 
			  if(this.firstFile==null){
				  this.firstFile=child;
			  }else{			 
				  firstFile.insertSorted(child);
			  }
		  }else{
			  
			//是文件的话按后缀分组

	    	FolderNode folder = nextFolder;

	    	FileEntry file = new FileEntry(owner,newName);

	        // Compares extensions exactly and case-sensitively, so ".JPG" and ".jpg" become
	        // separate groups.
	        while( folder !=null){

	          if((folder.name.equals(FolderNode.getExtension(newName)))){


	        	  if(folder.firstFile==null){
	        		  Log.e("如果出现这个","就错了");
	        		  folder.firstFile=file;
	        		  
	        	  }else{
	        		  folder.firstFile.insertSorted(file);
	        	  }
	            return;
	          }
	          
	          folder=folder.nextFolder;
	       }//end of while
	        
	        
	      // A new group is appended at the tail through lastFolder, so groups keep the order in
	      // which listFiles first returned each extension.
	      lastFolder.nextFolder=new FolderNode(owner, FolderNode.getExtension(newName));
	      lastFolder=lastFolder.nextFolder;
	      lastFolder.firstFile=file;
		  }
	  }
}
