/**
 * Runnable that calls Language.load on whatever thread runs it.
 */
class BackgroundTask implements Runnable {
	public void run()
	{
                Language.load();
		
	}
	
}
