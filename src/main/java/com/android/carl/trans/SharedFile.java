/*
 * Describes one entry of a shared directory listing, classifying it by extension into an icon type
 * when it is built. toHtmlCell then renders two table cells: an icon whose source is a '9*@IC'
 * token plus the type number, and a link built from '9*@' markers rather than a real URL.
 */
package com.android.carl.trans;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 共享文档类
 */
public final class SharedFile {

	final int TYPE_TEXT = 0;
	final int TYPE_IMAGE = 1;
	final int TYPE_PDF = 2;
	final int TYPE_OFFICE = 3;
	final int TYPE_FOLDER = 4;
	final int TYPE_AUDIO = 5;
	final int TYPE_VIDEO = 6;
	String directory = "";
	String fileName = "";
	int fileType = 0;
	int index = 0;
	/**
	 * 构造函数
	 */
	public SharedFile(String name,String dir,int order){
		fileName = name;
		directory = dir;
		index = order;
		
		// Matching ignores case. Images and .txt are checked before the disk, so only other names
		// cost a File.isDirectory call, and a folder named "pics.jpg" is still typed as an image.
		String des = name.toLowerCase();
		boolean b = des.endsWith(".jpg") || des.endsWith(".jpeg") || des.endsWith(".gif") || 
	      des.endsWith(".png") || des.endsWith(".bmp");
		
		if(b){
			fileType = TYPE_IMAGE;
		}else if(des.endsWith(".txt")){
			fileType = TYPE_TEXT;
		}else if(new File(directory+"/"+name).isDirectory()){
			fileType = TYPE_FOLDER;
		}else{
			b = des.endsWith(".doc") || des.endsWith(".ppt") || des.endsWith(".xls") || 
		      des.endsWith(".docx") || des.endsWith(".pptx") || des.endsWith(".xlsx");
			if(b){
				fileType = TYPE_OFFICE;
			}else if(des.endsWith(".pdf")){
				fileType = TYPE_PDF;
			}else{
				b = des.endsWith(".mp3") || des.endsWith(".ape") || des.endsWith(".aac") || 
			      des.endsWith(".midi") || des.endsWith(".wave") || des.endsWith(".wav");
				if(b){
					fileType = TYPE_AUDIO;
				}else{
					b = des.endsWith(".rm") || des.endsWith(".rmvb") || des.endsWith(".avi") || 
				      des.endsWith(".3gp") || des.endsWith(".mpeg") || des.endsWith(".mov");
					if(b){
						fileType = TYPE_VIDEO;
					}else{
						// 7 marks anything unrecognised and gets its own icon tag.
						fileType = 7;
					}					
				}				
			}			
		}
	}
	
	private String buildLink(){
		String temp = directory;
		try {
			// The directory is URL-encoded as GB2312; if that fails, the raw path is used.
			temp = URLEncoder.encode(temp, "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String link = "";
		String name = TextUtils.htmlEncode(fileName);
		if(fileType == TYPE_FOLDER){
			// IF marks folders and OF marks files. The encoded directory, index and HTML-escaped
			// name are separated by the 0*@ and 1*@ markers.
			link = "<a href=\"9*@IF"+temp+"0*@"+index+"1*@"+name+"\">"+name+"</a>";
		}else{
			link = "<a href=\"9*@OF"+temp+"0*@"+index+"1*@"+name+"\">"+name+"</a>";
		}
		return link;
	}
	
	public final String toHtmlCell(){
		String cell = "<td>";
		
		//生成图标
		String img = "<img src=\"";
		String tag = "";
		// The tag is the type number as text, so a PDF gives "9*@IC2"; any other value leaves the
		// tag empty.
		switch(fileType){
		case TYPE_TEXT:
			tag = tag+TYPE_TEXT;
			break;
		case TYPE_IMAGE:
			tag = tag+TYPE_IMAGE;
			break;
		case TYPE_PDF:
			tag = tag+TYPE_PDF;
			break;
		case TYPE_OFFICE:
			tag = tag+TYPE_OFFICE;
			break;
		case TYPE_FOLDER:
			tag = tag+TYPE_FOLDER;
			break;
		case TYPE_AUDIO:
			tag = tag+TYPE_AUDIO;
			break;
		case TYPE_VIDEO:
			tag = tag+TYPE_VIDEO;
			break;
		case 7:
			tag = tag+"7";
			break;
		default:
			break;
		}
		img += "9*@IC"+tag+"\"></img>";
		cell += img+"</td>";
		
		
		//生成超链接
		cell += "<td width=\"200\">"+this.buildLink()+"</td>";
		
		return cell;
	}
}
