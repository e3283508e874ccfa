/*
 * A thread base class with a volatile stop flag and a sleep that ignores interruption; subclasses
 * loop while isRunning() is true.
 */
package other;

public abstract class SecureThread extends Thread{
	private volatile boolean running = true;

	public final void secureSleep(long time){
		try{super.sleep(time);}catch(InterruptedException ie){}
	}

	@Override
	public abstract void run();

	public void kill(){
		running = false;
	}
	
	public boolean isRunning(){
		return running;
	}
	
}
