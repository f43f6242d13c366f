/*
 * Runs FileServer.start on its own thread, using port 8088 only when Seti has no server yet.
 */
package com.android.carl.trans;

final class SecondaryServerThread extends Thread {
	final Seti owner;

	SecondaryServerThread(Seti seti) {
		owner = seti;
	}

	@Override
	public final void run() {
		
		if(owner.server==null){
			owner.server=new FileServer(8088, owner.context);
		}
		
			owner.server.start();
	}
}
