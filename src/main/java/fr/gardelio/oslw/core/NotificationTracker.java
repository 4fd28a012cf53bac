package fr.gardelio.oslw.core;

import fr.gardelio.oslw.util.OSLogWatcherLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class basically contains all of the
 * functionality provided by this application
 * to check the logs against what is declared 
 * in the notifications.xml file also whenever 
 * a notification is found in the log this 
 * class is responsible for creating the
 * notification object.
 * 
 * @param GLOBAL_COUNTER : 
*                  this is the total of number of occurrences
*                  of the specified pattern in the log file
* 
* @param TEMP_COUNTER :
*                  this variable is used to do a moment
*                  to moment account of number of occurrences
*                  of a particular pattern in the log file, it 
*                  helps in the logic for resetting GLOBAL_COUNTER. 
 *
 */
public class NotificationTracker implements Serializable {

	private static final long serialVersionUID = 2L;
	
	private LocalSystemEnvironment oslwEnv = LocalSystemEnvironment
			.getOSLogWatcherLocalSystemEnvironmentInstance();

	private static final Logger loggerInstance = OSLogWatcherLogger.getOSWatcherLogger();

	private int GLOBAL_COUNTER = 0;
	
	private int TEMP_COUNTER = 0;
	
	private transient BufferedReader in;
	
	/**
	 * This method is responsible for going through
	 * a particular log file linked to a notification
	 * item and looks for the prescribed pattern within that
	 * log file. If found the notification object is built
	 * and returned.
	 * 
	 * @param notifItemHashMap a hashMap object via which the notification data
	 *             is fetched, this is an entire notification item
	 *             in the notifications.xml file.
	 */
	public Notification findNotificationInLog(Map<String, String> notifItemHashMap){
		
		Notification notif = null;
		
		String pattern = notifItemHashMap.get("pattern");
		String msg = notifItemHashMap.get("description");
		String recipients = notifItemHashMap.get("recipients");
		String medias = notifItemHashMap.get("media");
		String kill = notifItemHashMap.get("kill");
		String service = notifItemHashMap.get("service");
		String log = notifItemHashMap.get("logfile");
		String subject = notifItemHashMap.get("subject");
		
		String buffReadLine = null;
		
		Pattern searchPattern = Pattern.compile(pattern);
		
		try {

			// The count starts over on every call because the whole file is re-read from the
			// start, so it always holds the total for the current file content.
			TEMP_COUNTER = 0;
			
			// the log file is specific to each notification item
			in = new BufferedReader(new FileReader(log));
			
			while ((buffReadLine = in.readLine()) != null) {
				
				Matcher matcher = searchPattern.matcher(buffReadLine);

				if (matcher.find()) {
					TEMP_COUNTER++;
				}
			}

			// Not reached when readLine throws, so the reader stays open in that case.
			in.close();

		} catch (IOException e) {
			
			String error = "The "+log+" file couldn't be read, "+
						   "possible reason is that it may "+
					       "not be at the specified location as declared in the "+
					       "config.properties file";
			
			loggerInstance.fine(error);
			
			e.printStackTrace();

			// A count from a file that couldn't be read is no roll-over: the counter is kept.
			return null;
		}

		// more occurrences than at the previous check means new notifications
		if (TEMP_COUNTER > GLOBAL_COUNTER) {
				
				GLOBAL_COUNTER = TEMP_COUNTER;
				
				loggerInstance.fine("\t\t\t\t\t\t\tnew notifications"
						+ " found for '" + pattern
						+ "' | Total = " + GLOBAL_COUNTER);
				
				// A kill value other than "false" with an empty service reaches the block below,
				// which only logs the problem and carries on building the notification.
				if(!"false".equals(kill) && !"".equals(service)){
					killProcess(kill);
					startProcess(service);
				}
				
				if(!"false".equals(kill) && "".equals(service)){
					
					try {
					
					String exceptionMsg = " a process id was binded to the kill key in the hash map but no"+
							  " associated  start script path was found, this is not possible, "+
							  "make sure that in the config.properties file the path_to_start_script variable"+
							  " is set to the <start> script or any other script that launches the concerned process (application)";
					
					loggerInstance.severe(exceptionMsg);
					
					throw new Exception(exceptionMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The hostname goes in front so that messages from several servers can be told
				// apart, for example "host1 | Disk full".
				subject = oslwEnv.getHostname() + " | " + subject;
				
				notif = new Notification();
				notif.setSubject(subject);
				notif.setLogFile(log);
				notif.setPattern(pattern);
				notif.setDescription(msg);
				// The recipients and media entries must be present in the map, since a missing one
				// throws a NullPointerException here; a value with no comma gives a single-element
				// array.
				notif.setRecipients(recipients.split(","));
				notif.setMedia(medias.split(","));
				
				return notif;
				
		} else if (TEMP_COUNTER != GLOBAL_COUNTER) {
			GLOBAL_COUNTER = 0;
			loggerInstance.fine("There was a log file roll over, new file created ...");
		}
		return null;
	}
	
	/**
	 * Uses the Windows taskkill command with /f for a forced stop. Returns the command's exit
	 * status, or -1 when it could not be run or the wait was interrupted.
	 */
	public int killProcess(String pid) {

		try {

			String cmdKill[] = { "taskkill", "/pid", pid, "/f" };
			
			loggerInstance.fine("we're killing the following process : "+pid);

			Process p = Runtime.getRuntime().exec(cmdKill);
			
			// Blocks until taskkill ends, so the exit status returned is final.
			return p.waitFor();

		} catch (IOException ioe) {
				
			loggerInstance.severe("there was a problem while killing the process : "+pid+
					              ", check the server : "+
					              oslwEnv.getHostname()+
					              " "+ioe);
			
		} catch (InterruptedException ie) {
			
			loggerInstance.severe("while waiting for the process : "+pid+
		                          ", to finish the thread got interrupted on : "+
		                          oslwEnv.getHostname()+
		                          " "+ie);

			Thread.currentThread().interrupt();
		}
		
		return -1;
		
	}
	
	public void startService(String serviceName){
		
		// The service name is built as name + hostname + "Node01", for example "App" on host
		// "srv1" gives "Appsrv1Node01".
		String fullServiceName = serviceName+oslwEnv.getHostname()+"Node01";
		
			try{
				 
				String startService[] = {"net","start",fullServiceName};
				 
				// The process is not waited on, so the log line below only means the command was
				// launched, not that the service started.
				Runtime.getRuntime().exec(startService);
				 
				loggerInstance.fine("we're starting the following service : "+fullServiceName);
				 
			 }catch(IOException ioe){
				 
				loggerInstance.severe("there was a problem while starting "+
				                      "service : "+serviceName+", check the server : "+
					                  oslwEnv.getHostname()+" "+ioe);
			 }
		     
	}
	
	/**
	 * Runs the script as a single command with no arguments and without waiting, so a path
	 * containing spaces is passed as one element.
	 */
	public void startProcess(String scriptPath){
		
		try{
			 
				String startProcess[] = {scriptPath};
				 
				Runtime.getRuntime().exec(startProcess);
				 
				loggerInstance.fine("we're starting the server using the script"+
						            " at : "+scriptPath);
			 
		} catch (IOException ioe) {
				 
				loggerInstance.severe("there was a problem while running the script"+
				                      " at : "+scriptPath+", check the path on : "+
					                  oslwEnv.getHostname()+" "+ioe);
			 
		}
		
	}

	public int getGLOBAL_COUNTER() {
		return GLOBAL_COUNTER;
	}

	public void setGLOBAL_COUNTER(int gLOBAL_COUNTER) {
		GLOBAL_COUNTER = gLOBAL_COUNTER;
	}

	public int getTEMP_COUNTER() {
		return TEMP_COUNTER;
	}

	public void setTEMP_COUNTER(int tEMP_COUNTER) {
		TEMP_COUNTER = tEMP_COUNTER;
	}

	@Override
	public String toString() {
		
		String LS = System.getProperty("line.separator");
		
		return "NotificationTracker (" + " " + super.toString() + LS
				+ "GLOBAL_COUNTER = " +  GLOBAL_COUNTER + LS  
				+ "TEMP_COUNTER = " +  TEMP_COUNTER + LS  
				+ "in = " +  in  + LS 
				+ " )";
	}
}
