/*
 * Serves one accepted socket connection for FileServer. It reads the first chunk of an HTTP
 * request and takes the path from the request line. It then answers with a directory listing, a
 * bundled image or a file's bytes, or it stores a multipart upload. Paths with a "9*@" marker are
 * dispatched on the five characters that start at the last marker. IF and OF requests carry an
 * encoded directory followed by a "0*@"…"1*@" index, which parseRequestId and extractDecodedPath
 * pull out. The thread reads and replaces shared FileServer state (rootPath, fileNames, boundary,
 * uploadFile, failedReads), so a navigation request changes what later listings and uploads use.
 */
package com.android.carl.trans;

import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;

final class ClientRequestThread extends Thread {
		final FileServer server;

		private final Socket socket;

		/**
		 * Used only to tag log lines.
		 */
		private final int clientId;

		ClientRequestThread(final FileServer server, final Socket socket,
				final int clientId) {
			this.server = server;
			this.socket = socket;
			this.clientId = clientId;
		}

		private static int parseRequestId(final String header) {
			int startNum = header.lastIndexOf("0*@");
			final int endNum = header.indexOf("1*@", startNum);
			// falls back to the marker position when the number cannot be parsed
			int id = startNum;
			startNum += 3;
			try {
				final String numStr = header.substring(startNum, endNum)
						.trim();
				id = Integer.parseInt(numStr);
			} catch (final Exception e) {
				System.out.println("id 转换出错：Http_server getId 66");
			}
			return id;
		}

		/**
		 * Takes the text from startIdx up to the last "0*@" and URL-decodes it as GB2312. For IF
		 * and OF requests this is the directory between the command and the index. If the charset
		 * is unsupported, the still-encoded text is returned.
		 */
		private static String extractDecodedPath(final String header,
				final int startIdx) {
			final int endIdx = header.lastIndexOf("0*@");
			String logicalPath = header.substring(startIdx, endIdx);
			try {
				logicalPath = URLDecoder.decode(logicalPath, "GB2312");
			} catch (final UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			return logicalPath;
		}

		@Override
		public final void run() {
			try {
				try {
					// Only one read of at most 2048 bytes is made before parsing, so the request
					// line must arrive in that first chunk. The upload branch later reads more
					// data into the same buffer b.
					InputStream ins = this.socket.getInputStream();
					final byte[] b = new byte[2048];
					// n keeps counting every byte taken from the socket. The upload branch adds
					// later reads to it and uses it to estimate how much of the body is still
					// unread.
					int n = ins.read(b);
					if (n == -1) {
						try {
							this.socket.close();
							return;
						} catch (final IOException ex) {
							ex.printStackTrace();
							return;
						}
					}
					final String headStr = new String(b, 0, n);
					System.out.println("分析头部文件。。。。");
					System.out.println(headStr);
					String requestLine = headStr.substring(0,
							headStr.indexOf("\r\n"));
					System.out.println("这是 我收到的头文件");
					// The request line is split on single spaces. The first token is the method,
					// which is only logged; the second is the path used for dispatch.
					int index = requestLine.indexOf(" ");
					System.out.println("ACTION:"
							+ requestLine.substring(0, index));
					requestLine = requestLine.substring(index + 1);
					index = requestLine.indexOf(" ");
					String request = requestLine.substring(0, index);
					System.out.println(this.clientId
							+ "id  :request:"
							+ request);
					final OutputStream os = this.socket
							.getOutputStream();
					// The bare path lists the current rootPath, which earlier UP, IF or upload
					// requests may have moved away from its starting directory.
					if (request.equals("/")) {
						System.out.println("返回首目录");
						FileServer.writeResponseHeader(os,
								FileServer.getContentType("html"));
						os.write(this.server.listDirectory(
								this.server.rootPath).getBytes());
					} else if (request.endsWith("9*@UP")) {
						FileServer.writeResponseHeader(os,
								FileServer.getContentType("html"));
						System.out
								.println("!!!!!!!!!!!!!!!!@@@@@@@@@@@@@@@@@");
						// Moves rootPath one level up. At the filesystem root getParentFile
						// returns null, so rootPath stays the same and the same listing is sent
						// again.
						final File parent = new File(this.server.rootPath)
								.getParentFile();
						if (parent != null) {
							this.server.rootPath = parent
									.getAbsolutePath();
						}
						os.write(this.server.listDirectory(this.server.rootPath)
								.getBytes());
					}
					else if (request.endsWith("favicon.ico")) {
						System.out.println("正在返回网站图片");
						FileServer.writeResponseHeader(os,
								FileServer.getContentType("png"));
						ins = this.server.context.getResources()
								.openRawResource(R.raw.favicon);
						while (true) {
							n = ins.read(b);
							if (n == -1) {
								break;
							}
							os.write(b, 0, n);
						}
						ins.close();
					} else if (request.contains("*@")) {
						System.out.println("icons");
						request = request.trim();
						// The command is the five characters starting at the last "9*@", e.g.
						// "9*@IC". A command matching no branch gets no response before the stream
						// closes.
						index = request.lastIndexOf("9*@");
						final String command = request.substring(index,
								index + 5);
						if (command.equals("9*@IC")) {
							FileServer.writeResponseHeader(os,
									FileServer.getContentType("png"));
							// The icon index is the request's last character read as a digit, so
							// only iconResIds entries 0 to 9 can be chosen.
							final int resIndex = Integer
									.parseInt(request.substring(
											request.length() - 1));
							ins = this.server.context.getResources()
									.openRawResource(
											this.server.iconResIds[resIndex]);
							System.out.println("fin==null?"
									+ (ins == null));
							while (true) {
								n = ins.read(b);
								if (n == -1) {
									break;
								}
								os.write(b, 0, n);
							}
							ins.close();
						} else if (command.equals("9*@IF")) {
							FileServer.writeResponseHeader(os,
									FileServer.getContentType("html"));
							// IF opens a subdirectory. The index picks a name from fileNames, the
							// decoded path gives its parent, and the joined path becomes the new
							// rootPath before it is listed.
							final int itemIndex = parseRequestId(request);
							final String logicalPath = extractDecodedPath(
									request, index + 5);
							System.out.println(logicalPath);
							// The cached fileNames are reused only when the request names the
							// current rootPath and the index is in range. Otherwise they are
							// rebuilt from the requested directory, so the index is resolved
							// against that directory's entries.
							if (!logicalPath
									.equals(this.server.rootPath)
									|| this.server.fileNames == null
									|| itemIndex >= this.server.fileNames.length) {
								this.server.fileNames = new FileTree(
										logicalPath).collectNames();
							}
							String currentDir = new File(logicalPath)
									.getAbsolutePath();
							currentDir = currentDir
									+ "/"
									+ this.server.fileNames[itemIndex];
							this.server.rootPath = currentDir;
							os.write(this.server.listDirectory(currentDir)
									.getBytes());
						} else if (command.equals("9*@OF")) {
							// OF streams one file, found the same way as for IF, but it leaves
							// rootPath unchanged.
							final int id = parseRequestId(request);
							System.out.println("into files");
							final String dirPath = extractDecodedPath(
									request, index + 5);
							System.out.println(dirPath);
							if (!dirPath
									.equals(this.server.rootPath)
									|| this.server.fileNames == null
									|| id >= this.server.fileNames.length) {
								this.server.fileNames = new FileTree(
										dirPath).collectNames();
							}
							File f = new File(dirPath);
							String strFile = f.getAbsolutePath();
							strFile = strFile
									+ "/"
									+ this.server.fileNames[id];
							System.out.println("要求显示的 " + strFile);
							f = new File(strFile);
							// When the resolved file does not exist, no header or body is written
							// and the connection simply closes.
							if (f.exists()) {
								final InputStream fin = new FileInputStream(
										f);
								String ext = "";
								n = strFile.lastIndexOf(".");
								if (n != -1) {
									ext = strFile.substring(n + 1);
								}
								FileServer.writeResponseHeader(os,
										FileServer.getContentType(ext));
								// Progress is reported only above 1 MiB, in whole MiB. For a 3.5
								// MiB file, totalLen is 3 and cur rises from 0 to 3 as chunks are
								// written. A last call with -2 follows the copy.
								final boolean isBigFile = f
										.length() > 1048576L;
								int totalLen = 0;
								int curLen = 0;
								final long fileLen = f.length();
								if (isBigFile) {
									totalLen = (int) (fileLen / 1048576L);
								}
								final byte[] tmpData = new byte[2048];
								long nTotal = 0;
								while (true) {
									curLen = fin.read(tmpData);
									if (curLen == -1) {
										break;
									}
									os.write(tmpData, 0, curLen);
									if (isBigFile) {
										nTotal += curLen;
										final int cur = (int) (nTotal / 1048576L);
										FileServer.postUploadProgress(totalLen,
												cur, strFile);
									}
								}
								fin.close();
								if (isBigFile) {
									FileServer.postUploadProgress(totalLen,
											-2, strFile);
								}
							}
						} else if (command.equals("9*@TF")) {
							// TF receives a multipart upload. Nested loops look in turn for
							// "boundary=", "Content-Length:" and a filename. While a marker is
							// missing, another chunk is read into b, appended to headerContent and
							// searched again. The loops end only by the labelled break after
							// storing the file, or by returning.
							System.out.println("传输文件");
							System.out.println("*********************" + n);
							// preLen: bytes currently held in the buffer; n: all bytes read from the socket
							int preLen = n;
							String headerContent = new String(b, 0,
									preLen);
							int bi = headerContent.indexOf("boundary=");
							int bi2;
							uploadLoop: while (true) {
								String fileName = "";
								if (bi != -1) {
									bi += "boundary=".length();
									bi2 = headerContent.indexOf("\r\n",
											bi);
									System.out.println(bi + " ^^^^" + bi2);
									// A fixed fallback boundary is used when no line end follows
									// "boundary=" in the text received so far.
									this.server.boundary = "---------------";
									if ((bi != -1) && (bi2 != -1)) {
										this.server.boundary = headerContent
												.substring(bi, bi2);
									}

									System.out.println(this.server.boundary);
									bi = headerContent
											.indexOf("Content-Length:");
									while (true) {
										if (bi != -1) {
											bi += "Content-Length:".length();
											bi2 = headerContent.indexOf(
													"\r\n", bi);
											final String sfileLen = headerContent
													.substring(bi, bi2);
											// fileLen is the request's Content-Length, meaning the
											// body size. It is later reduced by n, which also
											// counts the request header bytes.
											final long fileLen = Long
													.parseLong(sfileLen
															.trim());
											bi = headerContent
													.indexOf("filename=\"");
											while (true) {
												if (bi != -1) {
													bi += "filename=\"".length();
													bi2 = headerContent
															.indexOf(
																	'"',
																	bi);
													// The placeholder name is kept only when no closing
													// quote follows the filename marker.
													fileName = "99999999";
													System.out.println(bi + "@@@@ " + bi2);
													if ((bi != -1)
															&& (bi2 != -1)) {
														fileName = headerContent
																.substring(
																		bi,
																		bi2);
													}
													// Everything up to the last backslash is dropped, so
													// a client path such as C:\docs\a.txt is stored as
													// a.txt. Forward slashes are kept.
													bi2 = fileName.lastIndexOf("\\");
													if (bi2 != -1) {
														fileName = fileName.substring(bi2 + 1);
													}
													System.out.println("收到的文件名："
															+ fileName);
													// The upload goes into the current rootPath. An
													// existing file with the same name is truncated by
													// the FileOutputStream.
													this.server.uploadFile = new File(
															this.server.rootPath + "/" + fileName);
													this.server.uploadFile
															.createNewFile();
													final FileOutputStream fop = new FileOutputStream(
															this.server.uploadFile);
													long remainingLen;
													boolean isBigFile = false;
													byte[] fileBuff = b;
													int totalLen = 0;
													// The search is for the boundary followed by a line
													// end and Content-Disposition. This matches the
													// body's delimiter line whatever dashes come before
													// the boundary.
													final String partHeader = this.server.boundary
															+ "\r\nContent-Disposition";
													bi = ByteSearch
															.findBytes(
																	partHeader,
																	b);
													if (bi < 0) {
														System.out
																.println("获取文件开始：剩余长度：：：：：：："
																		+ ins.available());
														// If the part header is not yet in b, the preLen
														// buffered bytes are copied into a 3072-byte buffer,
														// and one more read fills the rest so the search
														// covers both chunks. A -1 read is clamped to 0.
														final byte[] buff3 = new byte[3072];
														for (int i = 0; i < preLen; i++) {
															buff3[i] = b[i];
														}

														final int readLen = Math.max(ins.read(buff3,
																preLen,
																3072
																		- preLen), 0);

														preLen += readLen;
														bi = ByteSearch
																.findBytes(
																		partHeader,
																		buff3);
														n += readLen;
														fileBuff = buff3;
													}
													System.out.println("content type  no isu:"
															+ bi
															+ "   b 的长度 "
															+ fileBuff.length);
													// File data starts four bytes after the first blank
													// line that follows the part header, which is just
													// past that part's own headers.
													bi = ByteSearch.findBytes(
															"\r\n\r\n",
															fileBuff, bi) + 4;
													System.out.println("获取的开始位置是："
															+ bi + "   "
															+ n);
													System.out.println("在获取基本信息后占用的 preLen"
															+ n);
													// Example: a Content-Length of 10000 with 2048 bytes
													// read so far leaves 7952.
													remainingLen = fileLen - n;
													System.out.println("剩余长度：：：：：：：fileLen"
															+ remainingLen);
													// Above 2048 remaining bytes, the buffered data is
													// written here and the rest is read in a loop.
													// Otherwise the buffered range from bi to preLen
													// goes to receivePart at once.
													if (remainingLen > 2048L) {
														if (preLen == -1) {
															System.out
																	.println("n=-1   erro  return; ");
															fop.close();
															return;
														}
														fop.write(fileBuff, bi,
																preLen - bi);

														this.server.addTransferred(preLen - bi);
														if (fileLen > 1048576L) {
															isBigFile = true;
															totalLen = (int) (fileLen / 1048576L);
														}
														int len = -1;
														while (true) {
															System.out.println("传送中" + remainingLen);
															// Read size shrinks near the end: 40960-byte reads
															// while more than 45056 bytes remain, 4096-byte
															// reads down to 8192, then one 8192-byte read handed
															// to receivePart before the loop stops.
															if (remainingLen > 45056L) {
																if (fileBuff.length != 40960) {
																	fileBuff = new byte[40960];
																}
																try {

																	System.out
																			.println("bb");
																	len = ins
																			.read(fileBuff);
																	System.out
																			.println("cc");
																} catch (final Exception e) {

																	if (ins == null) {
																		System.out
																				.println("515  exception , ins is null now");
																	} else {
																		System.out
																				.println("chu cuo le  527"
																						+ ins.available());
																	}

																	e.printStackTrace();
																	len = -1;
																}
																if (len == -1) {
																	System.out
																			.println("传送时出错  n==-1");
																	// A -1 read ends the upload only when nothing is
																	// reported available; otherwise the read is tried
																	// again. fop is closed, and the finally block closes
																	// the socket.
																	if (ins
																			.available() <= 0) {

																		Log.e("652， ins  available ==0",
																				"",
																				new Throwable(
																						"StackTrace"));

																		fop.close();
																		return;
																	}
																	continue;
																}
																fop.write(
																		fileBuff,
																		0,
																		len);
																remainingLen -= len;

																System.out
																		.println(this.clientId
																				+ "  传送大文件"
																				+ remainingLen);
															} else {
																if (remainingLen <= 8192L) {
																	if (fileBuff.length != 8192) {
																		fileBuff = new byte[8192];
																	}
																	System.out
																			.println(this.clientId
																					+ "  传送末端");
																	len = ins
																			.read(fileBuff);
																	if (len == -1) {
																		System.out
																				.println("从流中读取出错");
																		if (ins
																				.available() <= 0) {
																			fop.close();
																			return;
																		}
																		continue;
																	}
																	System.out
																			.println(len
																					+ "  "
																					+ remainingLen
																					+ "   "
																					+ ins.available()
																					+ "  check  if  end 当前可用");
																	this.server
																			.receivePart(
																					ins,
																					fop,
																					fileBuff,
																					0,
																					len,
																					isBigFile);
																	break;
																}
																if (fileBuff.length != 4096) {
																	fileBuff = new byte[4096];
																}
																System.out
																		.println(this.clientId
																				+ "  传送中"
																				+ remainingLen);
																len = ins
																		.read(fileBuff);
																if (len == -1) {
																	System.out
																			.println("传送时出错  n==-1  602");
																	if (ins
																			.available() <= 0) {
																		fop.close();
																		return;
																	}
																	continue;
																}
																remainingLen -= len;
																fop.write(
																		fileBuff,
																		0,
																		len);
																System.out
																		.println(this.clientId
																				+ "  传送小文件"
																				+ remainingLen
																				+ "   detect end0");
															}
															if (isBigFile) {
																final Message msg = new Message();
																msg.what = R.id.down_prg;
																// arg1 is totalLen minus the whole MiB still
																// remaining. For 5 MiB with 2.5 MiB left, that gives
																// 5 - 2 = 3.
																msg.arg1 = (int) (totalLen - remainingLen / 1048576L);
																msg.arg2 = totalLen;
																msg.obj = fileName;
																TransferActivity.handler
																		.sendMessage(msg);
															}

														}
													} else {
														this.server
																.receivePart(
																		ins,
																		fop,
																		fileBuff,
																		bi,
																		preLen,
																		false);
													}
													fop.close();
													System.out.println("fop  正常关闭");
													// After storing the upload, the client is sent a
													// listing of rootPath, which now includes the new
													// file.
													FileServer.writeResponseHeader(os,
															FileServer.getContentType("html"));
													os.write(this.server
															.listDirectory(
																	this.server.rootPath)
															.getBytes());
													break uploadLoop;
												}
												System.out
														.println("获取文件名：剩余长度：：：：：：："
																+ ins.available());
												preLen = ins.read(b);

												if ((preLen == -1)
														&& (ins.available() <= 0)) {
													System.out
															.println("can't find Content length:508.");
													try {
														this.socket.close();
														return;
													} catch (final IOException ex2) {
														ex2.printStackTrace();
														return;
													}
												}
												if (preLen == -1) {
													// failedReads counts consecutive -1 reads on the
													// shared server and is reset by any successful read.
													// A -1 read after the count has passed 15 closes the
													// socket.
													if (this.server.failedReads > 15) {
														System.out
																.println("read boundary  cant connetc 511");
														try {
															this.socket.close();
															return;
														} catch (final IOException ex2) {
															ex2.printStackTrace();
															return;
														}
													}
													this.server.failedReads++;
												} else {
													if (this.server.failedReads != 0) {
														this.server.failedReads = 0;
													}
													n += preLen;
													headerContent = headerContent
															+ new String(b, 0,
																	preLen);
													bi = headerContent
															.indexOf("filename=\"");
												}
											}
										}
										System.out
												.println("获取文件长度：剩余长度：：：：：：："
														+ ins.available());
										preLen = ins.read(b);

										if ((preLen == -1)
												&& (ins.available() <= 0)) {
											System.out
													.println("can't find Content length:508.");
											try {
												this.socket.close();
												return;
											} catch (final IOException ex2) {
												ex2.printStackTrace();
												return;
											}
										}
										if (preLen == -1) {
											if (this.server.failedReads > 15) {
												System.out
														.println("read boundary  cant connetc 511");
												try {
													this.socket.close();
													return;
												} catch (final IOException ex2) {
													ex2.printStackTrace();
													return;
												}
											}
											this.server.failedReads++;
										} else {
											if (this.server.failedReads != 0) {
												this.server.failedReads = 0;
											}
											n += preLen;
											headerContent = headerContent
													+ new String(b, 0,
															preLen);
											bi = headerContent
													.indexOf("Content-Length:");
										}
									}
								}

								// Reached only while "boundary=" has not been found; the same
								// read-and-retry rules apply.
								preLen = ins.read(b);
								if ((preLen == -1)
										&& (ins.available() <= 0)) {
									System.out
											.println("can't find boundary:356.");
									try {
										this.socket.close();
										return;
									} catch (final IOException ex2) {
										ex2.printStackTrace();
										return;
									}
								}

								if (preLen == -1) {
									if (this.server.failedReads > 15) {
										System.out
												.println("read boundary  cant connetc 478");
										try {
											this.socket.close();
											return;
										} catch (final IOException ex2) {
											ex2.printStackTrace();
											return;
										}
									}
									this.server.failedReads++;
								} else {
									if (this.server.failedReads != 0) {
										this.server.failedReads = 0;
									}

									n += preLen;
									headerContent = headerContent
											+ new String(b, 0, preLen);
									bi = headerContent
											.indexOf("boundary=");

								}

							}
						}
					}
					os.close();
					System.out.println(this.clientId
							+ "oo  正常关闭");
					System.out.println(" " + this.clientId);
				} catch (final IOException ex3) {
					ex3.printStackTrace();
					try {
						if ((this.socket != null)
								&& (!this.socket.isClosed())) {
							final OutputStream os2 = this.socket
									.getOutputStream();
							FileServer.writeResponseHeader(os2,
									FileServer.getContentType("html"));
							os2.write(this.server.listDirectory(
									this.server.rootPath).getBytes());
						}
					} catch (final IOException ex4) {
						ex4.printStackTrace();
					}
				}
			} finally {
				// Runs on every exit, including the early returns in the upload loops and runtime
				// exceptions thrown while parsing.
				try {
					this.socket.close();
				} catch (final IOException ex5) {
					ex5.printStackTrace();
				}
			}
		}
	}
