/*
 * Reads one directory, without recursion, into a FolderNode chain. The head node collects
 * subdirectory names, and one node per file extension follows in order of first appearance, each
 * holding a sorted FileEntry list. collectNames flattens this into a single array: directories
 * first, then each extension group.
 */
package com.android.carl.trans;

import android.util.Log;

import java.io.File;

//只有两级的树：目录一组，文件按后缀分组
public final class FileTree {
	FolderNode root;
	
	public FileTree(String path) {
		    
		root = new FolderNode(this);
		
		File dir = new File(path);
		
		
	    // listFiles returns null for an unreadable or missing directory, which leaves an empty
	    // tree.
	    File[] list = dir.listFiles();
	    if (list != null) {
	      for (File f : list) {
	    	  Log.e("jj", "f  "+f);
	    	  
			        if (f.isDirectory()) {//如果当前的是 目录      
			        	root.addEntry(f.getName(), true);
					} else {
						root.addEntry(f.getName(),false);
					}  
	      	}
	    }
	}
	
	 public final  String[]  collectNames(){
		 FolderNode p;   
		
		int total=0;		
		// Sums each node's head count, which equals its list length. A node with no entries, such
		// as the head when there are no subdirectories, adds nothing.
		for( p=root;p!=null;p=p.nextFolder){			
			if(p.firstFile!=null){
			total+=p.firstFile.count;
			}else{
				Log.e("to array", "出错 发现 数据 p.sub==null的地点"+p.name);
			}		
		}
		
		 // An empty tree returns null rather than an empty array.
		 if(total==0){
			 return null;
		 }

		String[] result=new String[total];		
		int i=0;			
			for( p=root;p!=null;p=p.nextFolder) {//第二层循环
				FileEntry df=p.firstFile;{//第三层循环得到是文件
				while(df!=null){							
					result[i]=df.name;
					df=df.next;
					i++;
				}
			}//end of 第三层循环	
		}
	if(i!=total){
		Log.e("出错了", "获取的数量  与 实际的 不符。");
	}
		
			
		return result;
	}  
}
