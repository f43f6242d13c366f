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
				id = Integer
						.parseInt(new StringBuilder(String.valueOf(numStr))
								.toString());
			} catch (final Exception e) {
				System.out.println("id 转换出错：Http_server getId 66");
			}
			return id;
		}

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
					InputStream ins = this.socket.getInputStream();
					final byte[] b = new byte[2048];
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
					String host = headStr.substring(0,
							headStr.indexOf("\r\n"));
					System.out.println("这是 我收到的头文件");
					int index = host.indexOf(" ");
					final String Action = "ACTION:"
							+ host.substring(0, index);
					System.out.println(Action);
					host = host.substring(index + 1);
					index = host.indexOf(" ");
					String request = host.substring(0, index);
					final String str2 = String.valueOf(this.clientId)
							+ "id  :request:"
							+ request;
					System.out.println(str2);
					final OutputStream os = this.socket
							.getOutputStream();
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
						final File tmpFile = new File(this.server.rootPath)
								.getParentFile();
						if (tmpFile != null) {
							this.server.rootPath = tmpFile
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
						final byte[] buff = b;
						while (true) {
							n = ins.read(buff);
							if (n == -1) {
								break;
							}
							os.write(buff, 0, n);
						}
						ins.close();
					} else if (request.contains("*@")) {
						System.out.println("icons");
						request = request.trim();
						index = request.lastIndexOf("9*@");
						final String operater = request.substring(index,
								index + 5);
						if (operater.equals("9*@IC")) {
							FileServer.writeResponseHeader(os,
									FileServer.getContentType("png"));
							final int resIndex = Integer
									.parseInt(request.substring(
											request.length() - 1));
							ins = this.server.context.getResources()
									.openRawResource(
											this.server.dataResIds[resIndex]);
							System.out.println("fin==null?"
									+ (ins == null));
							final byte[] buff2 = b;
							while (true) {
								n = ins.read(buff2);
								if (n == -1) {
									break;
								}
								os.write(buff2, 0, n);
							}
							ins.close();
						} else if (operater.equals("9*@IF")) {
							FileServer.writeResponseHeader(os,
									FileServer.getContentType("html"));
							final int itemIndex = parseRequestId(request);
							final String logicalPath = extractDecodedPath(
									request, index + 5);
							System.out.println(logicalPath);
							if (!logicalPath
									.equals(this.server.rootPath)
									|| this.server.fileNames == null
									|| itemIndex >= this.server.fileNames.length) {
								this.server.fileNames = new FileTree(
										logicalPath).collectNames();
							}
							String currentDir = new File(logicalPath)
									.getAbsolutePath();
							currentDir = String
									.valueOf(currentDir)
									+ "/"
									+ this.server.fileNames[itemIndex];
							this.server.rootPath = currentDir;
							os.write(this.server.listDirectory(currentDir)
									.getBytes());
						} else if (operater.equals("9*@OF")) {
							final int id = parseRequestId(request);
							System.out.println("into files");
							final String tmpString = extractDecodedPath(
									request, index + 5);
							System.out.println(tmpString);
							if (!tmpString
									.equals(this.server.rootPath)
									|| this.server.fileNames == null
									|| id >= this.server.fileNames.length) {
								final FileTree ft = new FileTree(
										tmpString);
								this.server.fileNames = ft
										.collectNames();
							}
							File f = new File(tmpString);
							String strFile = f.getAbsolutePath();
							strFile = String.valueOf(strFile)
									+ "/"
									+ this.server.fileNames[id];
							String string = "要求显示的 " + strFile;
							System.out.println(string);
							f = new File(strFile);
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
						} else if (operater.equals("9*@TF")) {
							System.out.println("传输文件");
							String Test = "*********************" + n;
							System.out.println(Test);
							final byte[] b3 = b;
							// preLen: bytes currently held in the buffer; n: all bytes read from the socket
							int preLen = n;
							String headerContent = new String(b3, 0,
									preLen);
							int bi = headerContent.indexOf("boundary=");
							int bi2;
							uploadLoop: while (true) {
								String s = "";
								if (bi != -1) {
									bi += "boundary=".length();
									bi2 = headerContent.indexOf("\r\n",
											bi);
									s = new StringBuilder(String
											.valueOf(bi)).append(
											" ^^^^").append(bi2)
											.toString();
									System.out.println(s);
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
											long fileLen = 0;
											fileLen = Long
													.parseLong(sfileLen
															.trim());
											bi = headerContent
													.indexOf("filename=\"");
											while (true) {
												if (bi != -1) {
													bi += "filename=\"".length();
													bi2 = headerContent
															.indexOf(
																	34,
																	bi);
													s = "99999999";
													final String test = new StringBuilder(
															String
																	.valueOf(bi))
															.append("@@@@ ")
															.append(bi2)
															.toString();
													System.out.println(test);
													if ((bi != -1)
															&& (bi2 != -1)) {
														s = headerContent
																.substring(
																		bi,
																		bi2);
													}
													bi2 = s.lastIndexOf("\\");
													if (bi2 != -1) {
														s = s.substring(bi2 + 1);
													}
													final String nameString = "收到的文件名："
															+ s;
													System.out.println(nameString);
													this.server.rootDir = null;
													this.server.rootDir = new File(
															String.valueOf(this.server.rootPath) + "/" + s);
													this.server.rootDir
															.createNewFile();
													final FileOutputStream fop = new FileOutputStream(
															this.server.rootDir);
													long fileLen2;
													boolean isBigFile = false;
													byte[] fileBuff = b;
													int totalLen = 0;
													final String sBoundary2 = String
															.valueOf(this.server.boundary)
															+ "\r\nContent-Disposition";
													bi = ByteSearch
															.findBytes(
																	sBoundary2,
																	b);
													if (bi < 0) {
														byte[] buff3 = null;
														System.out
																.println("获取文件开始：剩余长度：：：：：：："
																		+ ins.available());
														buff3 = new byte[3072];
														for (int bi1 = 0; bi1 < preLen; bi1++) {
															buff3[bi1] = b[bi1];
														}

														final int readLen = Math.max(ins.read(buff3,
																preLen,
																3072
																		- preLen), 0);

														preLen += readLen;
														bi = ByteSearch
																.findBytes(
																		sBoundary2,
																		buff3);
														n += readLen;
														fileBuff = buff3;
													}
													Test = "content type  no isu:"
															+ bi
															+ "   b 的长度 "
															+ fileBuff.length;
													System.out.println(Test);
													bi = ByteSearch.findBytes(
															"\r\n\r\n",
															fileBuff, bi) + 4;
													Test = "获取的开始位置是："
															+ bi + "   "
															+ n;
													System.out.println(Test);
													Test = "在获取基本信息后占用的 preLen"
															+ n;
													System.out.println(Test);
													fileLen2 = fileLen - n;
													Test = "剩余长度：：：：：：：fileLen"
															+ fileLen2;
													System.out.println(Test);
													if (fileLen2 > 2048L) {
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
															Test = "传送中" + fileLen2;
															System.out.println(Test);
															if (fileLen2 > 45056L) {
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
																} catch (final Exception exceptione) {

																	if (ins == null) {
																		System.out
																				.println("515  exception , ins is null now");
																	} else {
																		Test = "chu cuo le  527"
																				+ ins.available();
																		System.out
																				.println(Test);
																	}

																	exceptione
																			.printStackTrace();
																	len = -1;
																}
																if (len == -1) {
																	System.out
																			.println("传送时出错  n==-1");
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
																fileLen2 -= len;

																Test = String
																		.valueOf(this.clientId)
																		+ "  传送大文件"
																		+ fileLen2;
																System.out
																		.println(Test);
															} else {
																if (fileLen2 <= 8192L) {
																	if (fileBuff.length != 8192) {
																		fileBuff = new byte[8192];
																	}
																	Test = String
																			.valueOf(this.clientId)
																			+ "  传送末端";
																	System.out
																			.println(Test);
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
																	Test = String
																			.valueOf(len)
																			+ "  "
																			+ fileLen2
																			+ "   "
																			+ ins.available()
																			+ "  check  if  end 当前可用";
																	System.out
																			.println(Test);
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
																Test = String
																		.valueOf(this.clientId)
																		+ "  传送中"
																		+ fileLen2;
																System.out
																		.println(Test);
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
																fileLen2 -= len;
																fop.write(
																		fileBuff,
																		0,
																		len);
																Test = String
																		.valueOf(this.clientId)
																		+ "  传送小文件"
																		+ fileLen2
																		+ "   detect end0";
																System.out
																		.println(Test);
															}
															if (isBigFile) {
																final Message msg = new Message();
																msg.what = R.id.down_prg;
																msg.arg1 = (int) (totalLen - fileLen2 / 1048576L);
																msg.arg2 = totalLen;
																msg.obj = s;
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
													if (this.server.fileIndex > 15) {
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
													final FileServer fileServer = this.server;
													fileServer.fileIndex++;
												} else {
													if (this.server.fileIndex != 0) {
														final FileServer fileServer2 = this.server;
														fileServer2.fileIndex = 0;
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
											if (this.server.fileIndex > 15) {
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
											final FileServer fileServer = this.server;
											fileServer.fileIndex++;
										} else {
											if (this.server.fileIndex != 0) {
												final FileServer fileServer2 = this.server;
												fileServer2.fileIndex = 0;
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
									if (this.server.fileIndex > 15) {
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
									final FileServer fileServer3 = this.server;
									fileServer3.fileIndex++;
								} else {
									if (this.server.fileIndex != 0) {
										final FileServer fileServer4 = this.server;
										fileServer4.fileIndex = 0;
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
					System.out.println(String.valueOf(this.clientId)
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
				try {
					this.socket.close();
				} catch (final IOException ex5) {
					ex5.printStackTrace();
				}
			}
		}
	}
