/*
 * Waits ten seconds, then calls saveToDisk(false) about once a second until killed.
 */
package other;

import data.Data;

public class LifeThread extends SecureThread{

	@Override
	public void run() {
		secureSleep(1000*10);
		
		while(isRunning()){
			Data.get().saveToDisk(false);
			secureSleep(1000*1);
		}
	}

}
