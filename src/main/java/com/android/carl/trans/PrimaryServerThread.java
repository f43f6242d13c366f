/*
 * Runs the blocking FileServer.start off the caller's thread, first creating Seti's shared server
 * on port 8089 if none exists.
 */
package com.android.carl.trans;

final class PrimaryServerThread extends Thread {
	
	final Seti owner;

	PrimaryServerThread(Seti seti) {
		owner = seti;
	}

	@Override
	public final void run() {				
		if(owner.server==null){
			owner.server=new FileServer(8089, owner.context);
		}
		
		owner.server.start();
	}
}
