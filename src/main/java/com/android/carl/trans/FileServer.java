/*
 * Serves files over HTTP to one client. start() takes a dim-screen wake lock, opens a ServerSocket
 * on the given port and blocks in an accept loop, passing each connection to a ClientRequestThread
 * until stop() sets stopped and closes the sockets. The first client IP is remembered in
 * remoteAddress, and connections from any other address are closed at once. The helpers build a
 * three-column HTML directory page from a FileTree, map extensions to a Content-Type, write a 200
 * header, and copy one multipart upload part to a file while posting progress to
 * TransferActivity.handler.
 */
package com.android.carl.trans;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public final class FileServer{
	
	PowerManager.WakeLock wakeLock;
	/**
	 * The constructor overwrites this default.
	 */
	int port=8089;
	String rootPath="/sdcard";
	
	File uploadFile;
	/**
	 * Holds only the most recently accepted connection; stop() closes this one socket.
	 */
	Socket socket=null;
	int failedReads=0;
	
	final int[] iconResIds=
	{
		R.raw.p0, R.raw.p1, R.raw.p2, R.raw.p3
		, R.raw.p4, R.raw.p5, R.raw.p6, R.raw.p7

	};
	
	ServerSocket serverSocket=null;
	/**
	 * An empty string means no client has connected yet; stop() does not reset it, so after a
	 * restart only the same address is served.
	 */
	String remoteAddress="";
	Object lock=new Object();
	int activeCount=0;
	
	//multipart 分割线
	String boundary;
	
	 /**
	 * 是否停止WEB服务标记
	 */
	 volatile boolean stopped;

	 /**
	 * 记录已传输的字节数
	 */
	 int byteCount;

	 Context context;
	 public FileServer(int port,Context con) {
		 this.port = port;
		 context = con;
		 // rootPath is null when external storage is not mounted. In that case the server is
		 // marked stopped, a show_text message with alert_sd_no is posted, and start() later
		 // returns at once.
		 rootPath = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)  
		?Environment.getExternalStorageDirectory().toString():null;
		if(rootPath==null){
	    	stopped=true;
	    	Message msg=Message.obtain();
	    	msg.what=R.string.show_text;
	    	msg.arg1=R.string.alert_sd_no;
	    	TransferActivity.handler.sendMessage(msg);
	     }
	 }
	 String[] fileNames;

	 //生成目录列表的页面
	 String listDirectory(String path){
		 // Also moves rootPath to the listed path. A path that is missing or is not a directory
		 // yields a page with an empty table.
		 File dir=new File(path);
		 String table="";
		 rootPath=path;
		 System.out.println(path+"要求显示的文件夹????"+dir.getName()+"  <<<<<>>>>>>");
		 if(dir.exists()&&dir.isDirectory()){
			 if(fileNames!=null){
				 for(String name:fileNames){
					 System.out.println("s");
				 }
			 }
			 // FileTree returns directory names first, then file names grouped by extension, or
			 // null for an empty folder.
			 fileNames=new FileTree(path).collectNames();
			 String rows="";
			 if(fileNames!=null){
				 int index=0;
				 for(String name:fileNames){
					 System.out.println("打印当前文件的名字"+name);
					 SharedFile link=new SharedFile(name, path, index);
					 //每行三个
					 switch(index%3){
					 case 0:
						 rows=rows+"<tr>"+link.toHtmlCell();
						 break;
					 case 1:
						 rows=rows+link.toHtmlCell();
						 break;
					 case 2:
						 rows=rows+link.toHtmlCell()+"</tr>";
						 break;
					 default:
						 break;
					 }
					 index++;
				 }
			 }
			 table="<table border=\"2\" align=\"center\">"+rows+"</table>";
		 }
		 UploadPage page=new UploadPage();
		 page.title="hellow";
		 page.content="<p><font size=\"9\"><center>当前目录</center></font></p><br><p><font size=\"4\"><center>"
				 +TextUtils.htmlEncode(path)+"</center></font></p>"+table;
		 return page.toHtml();
	 }

	 //根据后缀得到Content-Type
	 static String getContentType(String ext){
		 // Matches exact lower-case extensions only. "html" and "txt" both map to text/html, and
		 // anything else maps to application/x-download.
		 return ext.equals("pdf")?"application/pdf"
				 :ext.equals("doc")?"application/msword"
				 :ext.equals("xls")?"application/vnd.ms-excel"
				 :ext.equals("ppt")?"application/vnd.ms-powerpoint"
				 :ext.equals("html")?"text/html":ext.equals("txt")?"text/html":"application/x-download";
	 }

	 //记录新的写的数量
	 final void addTransferred(int count){
		 byteCount+=count;
		 System.out.println("写出了"+byteCount);
	 }

	 static void postUploadProgress(int total,int done,String name){
		 Message msg=new Message();
		 msg.what=R.string.up_prg;
		 msg.arg1=done;
		 msg.arg2=total;
		 msg.obj=name;
		 TransferActivity.handler.sendMessage(msg);
	 }

	 //把一段上传的数据写到文件里，直到遇到下一个分割线
	 void receivePart(InputStream in,FileOutputStream out,byte[] buffer,int offset,int length,boolean last){
		 String delimiter="\r\n--"+boundary+"\r\nContent-Disposition";
		 restart:
		 while(true){
			 System.out.println("剩余长度：：：：：：：分析头文件后  剩余长度小于2048  直接处理");
			 System.out.println("这里可能出错  fileLen 检测到是 小于2048  但是 实际上呢？");
			 // Searches a copy trimmed to length, so stale bytes past the last read cannot match.
			 int end=ByteSearch.findBytes(delimiter, Arrays.copyOf(buffer, length), offset);
			 // With no delimiter in view, the whole remainder is written, the next chunk is read
			 // into the start of the buffer, and the search restarts at offset 0.
			 while(end==-1){
				 int count=length-offset;
				 try {
					 out.write(buffer, offset, count);
					 addTransferred(length-offset);
					 length=in.read(buffer);
				 } catch (IOException e) {
					 e.printStackTrace();
					 return;
				 }
				 if(length!=-1){
					 end=ByteSearch.findBytes(delimiter, Arrays.copyOf(buffer, length), 0);
					 offset=0;
					 continue;
				 }
				 System.out.println("错误  没有办法找到末尾分割：476");
				 int available;
				 try {
					 available=in.available();
				 } catch (IOException e) {
					 e.printStackTrace();
					 available=0;
				 }
				 // If the stream ends with nothing available, the method returns and the file
				 // keeps only what was written so far.
				 if(available<=0){
					 return;
				 }
			 }
			 byte[] previous=buffer;
			 //分割线只找到了一部分  再读入更多的数据
			 while(end==-2){
				 buffer=new byte[length+2048];
				 for(int k=0;k<length;k++){
					 buffer[k]=previous[k];
				 }
				 int read;
				 try {
					 read=in.read(buffer, length, 2048);
				 } catch (IOException e) {
					 e.printStackTrace();
					 return;
				 }
				 if(read==-1){
					 System.out.println("再次读取 失败  流关闭 或者文件结束。");
					 try {
						 if(in.available()<=0){
							 return;
						 }
					 } catch (IOException e) {
						 e.printStackTrace();
						 return;
					 }
				 }else{
					 length+=read;
				 }
				 end=ByteSearch.findBytes(delimiter, Arrays.copyOf(buffer, length), offset);
				 if(end==-1){
					 // The extra bytes showed the partial match was not the delimiter, so the
					 // outer loop rescans the larger buffer from the start.
					 continue restart;
				 }
				 previous=buffer;
			 }
			 if(end>=0){
				 // Only the bytes before the delimiter are written. The delimiter and the next
				 // part's header are left unconsumed.
				 int count=end-offset;
				 try {
					 out.write(previous, offset, count);
					 addTransferred(end-offset);
					 if(last){
						 Message msg=new Message();
						 msg.what=R.id.down_prg;
						 // arg1 -2 with down_prg signals that the final part is complete.
						 msg.arg1=-2;
						 TransferActivity.handler.sendMessage(msg);
					 }
					 return;
				 } catch (IOException e) {
					 e.printStackTrace();
					 return;
				 }
			 }
			 return;
		 }
	 }

	 /**
	  * No Content-Length is sent, so the body ends when the connection closes. getBytes uses the
	  * platform default charset.
	  */
	 static void writeResponseHeader(OutputStream out,String contentType){
		 System.out.println("正在返回连接信息");
		 String header="HTTP/1.1 200 OK\r\n";
		 header=header+"Content-Type:"+contentType+"\r\n\r\n";
		 try {
			 out.write(header.getBytes());
		 } catch (IOException e) {
			 e.printStackTrace();
		 }
	 }
	

	 /**
	  * Blocks the calling thread until stopped, so callers run it on a worker thread such as
	  * PrimaryServerThread.
	  */
	 public   final void start() {
		 	
		if(rootPath==null){
			return;
		}
		stopped=false;
		
		//启动服务的时候获取wake lock，防止手机休眠
				
		if(wakeLock==null){
			wakeLock=  ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "trans");
			wakeLock.acquire();
			System.out.println("正在获取电源 成功获取");
		}else{
			if(!wakeLock.isHeld()){
				wakeLock.acquire();
			}
		}
		
		try {
			//服务启动的时候去启动socket
			if(serverSocket==null||serverSocket.isClosed()){
				serverSocket=new ServerSocket(port);
				System.out.println("服务器   启动了");
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(serverSocket!=null){
				int index=0;
			
				while(true){
					index++;
					
					// Checked only between accepts. stop() closes serverSocket, which makes a
					// blocked accept throw; the exception is caught and the loop then reaches this
					// check.
					if(stopped){
						break;
					}
					
					try {
						System.out.println( "开始监听");
						socket=serverSocket.accept();
						
						//只允许第一次接入的地址访问，其他的人不能再进来取文件。
						String currentIP=socket.getInetAddress().getHostAddress();
						System.out.println("收到请求来自"+remoteAddress);
					
						// A non-empty remoteAddress that differs from the caller's IP rejects the
						// connection.
						if(remoteAddress!=null&&(!remoteAddress.equals(""))&&(!remoteAddress.equals(currentIP))){
							socket.close();
							continue;
						
						}else{
								remoteAddress=currentIP;
								
								 synchronized (lock) {
						            System.out.println("进。。。。");   
						              // activeCount is decremented before and incremented after
						              // starting the thread, inside the same lock. From this
						              // method alone it is back at its start value of 0 after each
						              // iteration, so this wait is not reached.
						              if (activeCount < 0) {   
						                 try {
											lock.wait();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
							          } 
						               --activeCount;
						              
						              if(socket==null){
						            	 System.out.println(" client socket: null ") ;
						              }else{
							              System.out.println("收到"+socket.getInetAddress().toString()+" port"+socket.getPort());
							              // index counts every accepted connection, including
							              // rejected ones.
							              new ClientRequestThread(this,socket, index).start();
						              }
						              
							            System.out.println(")))))))))))))))))))))service  over");   
						               ++activeCount;   
						               lock.notify();   
							        }      
						}
					} catch (IOException e) {
						e.printStackTrace();
					} 
						
				
			}//死循环
		}else{
			System.out.println("服务器没有正常启动");
		}
	}
	
	/**
	 * Releases the wake lock and closes the last client socket before the server socket. The flag
	 * is set first, so the loop exits once accept fails.
	 */
	public final void stop() throws IOException {
		stopped = true;
		if(wakeLock!=null&&wakeLock.isHeld()){
			wakeLock.release();
			System.out.println("正在释放成功释放");
			wakeLock=null;
		}else{
			System.out.println("妈的  居然已经释放了"+(wakeLock==null));
		}
		
		if(serverSocket!=null){
			if(!serverSocket.isClosed()){
				if(socket==null||socket.isClosed()){
					
				}else{
					socket.close();
				}
				
				serverSocket.close();
			}
		}
	}
}
