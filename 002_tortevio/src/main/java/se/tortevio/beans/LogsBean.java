/*
 * Lists the log files in a directory as subsystem names and returns one page of lines from a
 * chosen subsystem's log, read by first page, last page or a line range. The caller sets
 * subsystem, criteria, linesPerPage, page and the line-number fields, then calls
 * getSubSystemsLogs. That call updates page, pageDown, totalPages and actionId and clears the
 * one-shot flags, so the bean carries paging state from one request to the next. getPageNumbers
 * reads totalPages, so it reflects the most recent read.
 */
package se.tortevio.beans;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogsBean {
	private static final Logger log = LogManager.getLogger(LogsBean.class);
	private String subsystem;
	private String linesPerPage;
	private String criteria;
	private String startLinenumber;
	private String endLinenumber;
	private ArrayList subsystems;
	private int page;
	private ArrayList pages;
    /**
     * Starts at 1, so getPageNumbers returns a single "1" before any file has been read.
     */
    private int totalPages = 1;
    private ArrayList errorlogs;
    private int actionId;
    private int pageDown;
    private int criteriaValue;
    private int criteriaValueBof; 

	/**
	 * @return the criteriaValueBof
	 */
	public int getCriteriaValueBof() {
		return criteriaValueBof;
	}
	/**
	 * @param criteriaValueBof the criteriaValueBof to set
	 */
	public void setCriteriaValueBof(int criteriaValueBof) {
		this.criteriaValueBof = criteriaValueBof;
	}
	/**
	 * @return the criteriaValue
	 */
	public int getCriteriaValue() {
		return criteriaValue;
	}
	/**
	 * @param criteriaValue the criteriaValue to set
	 */
	public void setCriteriaValue(int criteriaValue) {
		this.criteriaValue = criteriaValue;
	}
	/**
	 * @return the pageDown
	 */
	public int getPageDown() {
		return pageDown;
	}
	/**
	 * @param pageDown the pageDown to set
	 */
	public void setPageDown(int pageDown) {
		this.pageDown = pageDown;
	}
	/**
	 * @return the errorlogs
	 */
	public ArrayList getErrorlogs() {
		return errorlogs;
	}
	/**
	 * @param errorlogs the errorlogs to set
	 */
	public void setErrorlogs(ArrayList errorlogs) {
		this.errorlogs = errorlogs;
	}
	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}
	/**
	 * @param page the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * @return the pages
	 */
	public ArrayList getPages() {
		return pages;
	}
	/**
	 * @param pages the pages to set
	 */
	public void setPages(ArrayList pages) {
		this.pages = pages;
	}
	/**
	 * @return the subsystems
	 */
	public ArrayList getSubsystems() {
		return subsystems;
	}
	/**
	 * @param subsystems the subsystems to set
	 */
	public void setSubsystems(ArrayList subsystems) {
		this.subsystems = subsystems;
	}
	/**
	 * @return the criteria
	 */
	public String getCriteria() {
		return criteria;
	}
	/**
	 * @param criteria the criteria to set
	 */
	public void setCriteria(String criteria) {
		this.criteria = criteria;
	}
	/**
	 * @return the linesPerPage
	 */
	public String getLinesPerPage() {
		return linesPerPage;
	}
	/**
	 * @param linesPerPage the linesPerPage to set
	 */
	public void setLinesPerPage(String linesPerPage) {
		this.linesPerPage = linesPerPage;
	}
	/**
	 * @return the subsystem
	 */
	public String getSubsystem() {
		return subsystem;
	}
	/**
	 * @param subsystem the subsystem to set
	 */
	public void setSubsystem(String subsystem) {
		this.subsystem = subsystem;
	}
	
	/**
	 * Strips the extension from each .txt or .log file name, so "server.log" gives "server". Names
	 * whose stem still contains a dot ("a.b.txt") or is empty (".log") are dropped. "x.txt" and
	 * "x.log" both add "x", so a name can appear twice. A path that is not a readable directory
	 * makes list() return null, which gives an empty list; any exception returns the names
	 * collected so far.
	 */
	public ArrayList getAllSubsystems(String path) {
		ArrayList subsystemName = new ArrayList();
		try {
			File dir = new File(path);
			String[] children = dir.list();
			if (children != null) 
			{
				for (String child : children) {
					String filename = child;
					if((filename.lastIndexOf(".") != -1) && (filename.endsWith(".txt") || filename.endsWith(".log"))) 
					{
						filename = filename.substring(0,filename.lastIndexOf(".")); 
						if(!filename.contains(".") &&(!filename.equalsIgnoreCase("")))
						{
							subsystemName.add(filename);
						}
					}
				}
			}
		}catch (Exception e) {
        }
        	
		
		return subsystemName;
	}
	
	public ArrayList getSubSystemsLogs(String logPath) {
		int count = 0;
		// A name that carries a directory part, such as "a/b", has a getName() different from
		// itself and gets an empty list instead of a file.
		if (this.subsystem != null && !new File(this.subsystem).getName().equals(this.subsystem))
		{
			log.error("E18507 : Log file not found " + this.subsystem);
			return new ArrayList();
		}
		String txtLogPath = "";
		// The .txt file is preferred; the .log name is used without checking that it exists, so a
		// missing file ends in the not-found handlers below.
		txtLogPath = logPath + convertWindowsPathToNativePath("\\") +this.subsystem + ".txt";
						
		File file = new File(txtLogPath);
		if(file.exists())
		{
			logPath = txtLogPath;
		}
		else
		{
			logPath = logPath + convertWindowsPathToNativePath("\\") +this.subsystem + ".log";
		}
		int recCount = 0;
		ArrayList Records = new ArrayList();
		
		// A page of 0, the int default, means the first page.
		if(page == 0)
		{
			page = 1;
		}
		// criteriaValueBof is a one-shot request to jump to page 1; it is cleared right after, so
		// the next call pages normally.
		if(criteriaValueBof == 1)
		{
			page = 1;
			pageDown = 1;
		}
		String record = "";
		criteriaValueBof = 0;
		// The Bof and Eof paths run only when linesPerPage is non-empty; it is parsed as an int on
		// every use, so a non-numeric value throws NumberFormatException out of this method.
		if (((criteria != null) && criteria.equalsIgnoreCase("Bof") && (linesPerPage != null && !linesPerPage.equalsIgnoreCase(""))) || ((criteria != null) && criteria.equalsIgnoreCase("Eof")&& (linesPerPage != null && !linesPerPage.equalsIgnoreCase(""))))
        {
        	
        	
        	try {
	        
	        	if ((criteria.equalsIgnoreCase("Eof") && criteriaValue==1))
	        	{
	        		int counter = 0;
	        		FileReader inputEof = null;;
		        	BufferedReader eofBr = null;
		        		        		        		        
		    		try {
		    			inputEof = new FileReader (logPath) ;
		        		eofBr =new BufferedReader(inputEof);
					} catch (FileNotFoundException e1) {
						log.error("E18502 : Failed to open log file " + logPath, e1);
						// If the file cannot be opened, an empty list is returned and the paging
						// fields keep their earlier values.
						return Records;
					}			        		    
		        	try {
						while((record =eofBr.readLine())!= null)
		        		{
							
							if(counter >= Integer.parseInt(linesPerPage))
							{
								Records.removeAll(Records);
								counter = 0;
								
							}
								Records.add(record);
								counter++;
								recCount++;
						}
		        		totalPages = recCount/Integer.parseInt(linesPerPage);
		    			int reminder = recCount%Integer.parseInt(linesPerPage);
		    			if(reminder != 0)
		    			{
		    				totalPages = totalPages + 1;
		    			}
		    			page = totalPages;
		    			pageDown = totalPages;
		    			// Clearing criteriaValue makes the next Eof request page from the stored
		    			// page instead of jumping to the end again.
		    			criteriaValue = 0;
		    			recCount = 0;
		    			actionId = totalPages;
		    			setTotalPages(totalPages);
					} catch (IOException e) {
						log.error("E18503 : Failed to read log file " + logPath, e);
					}
		        	try {
						eofBr.close();
						inputEof.close();
					} catch (IOException e) {
						log.error("E18504 : Failed to close log file " + logPath, e);
					}
	        		
	        		
	        		
	        	}
	    		else
	    		{
					// This branch handles Bof, and Eof when criteriaValue is not 1: it pages
					// through the file using the stored page.
					FileReader fr = new FileReader (logPath) ;
		    		BufferedReader br =new BufferedReader(fr);
		    		    		
		    		
		    		
					try (fr; br) {
						while((record =br.readLine())!= null)
		        		{
							if(((page-1)* Integer.parseInt(linesPerPage)<=recCount) && (recCount <Integer.parseInt(linesPerPage)*page))
							{
								Records.add(record);
								recCount++;
								
							}
							else
							{
								recCount++;
							}
						}
		        		totalPages = recCount/Integer.parseInt(linesPerPage);
		    			int reminder = recCount%Integer.parseInt(linesPerPage);
		    			if(reminder != 0)
		    			{
		    				totalPages = totalPages + 1;
		    			}
		    			actionId = totalPages;
		    			setTotalPages(totalPages);
					} catch (IOException e) {
						log.error("E18505 : Failed to read log file " + logPath, e);
					}
					try {
						fr.close();
						br.close();
					} catch (IOException e) {
						log.error("E18506 : Failed to read close file " + logPath, e);
					}
	    		}
        	} catch (FileNotFoundException e) {
				log.error("E18507 : Log file not found " + logPath, e);
			}
		}
		
				
		// Range is checked separately; it cannot match together with Bof or Eof, so at most one
		// branch fills Records.
		if((criteria != null && linesPerPage != null)&& (criteria.equalsIgnoreCase("Range"))&& (!linesPerPage.equalsIgnoreCase("")))
		{
			
        	
        	try {
				recCount = 1;
				FileReader fr = new FileReader (logPath) ;
	    		BufferedReader br =new BufferedReader(fr);
	    		
	    		try (fr; br) {
	    			
	    			
					while((record =br.readLine())!= null)
	        		{
						if((Integer.parseInt(startLinenumber) <= recCount) && recCount <= Integer.parseInt(endLinenumber))
						{
							if(((page-1)* Integer.parseInt(linesPerPage)<=count) && (count <Integer.parseInt(linesPerPage)*page))
							{
								Records.add(record);
								count++;
								
								
							}
							else
							{
								count++;
							}
						}
						recCount++;
					}
	        		totalPages = count/Integer.parseInt(linesPerPage);
	    			int reminder = count%Integer.parseInt(linesPerPage);
	    			if(reminder != 0)
	    			{
	    				totalPages = totalPages + 1;
	    			}
	    			actionId = totalPages;
	    			setTotalPages(totalPages);
					fr.close();
					br.close();
					
				} catch (IOException e) {
					log.error("E18508 : Failed to read log file " + logPath, e);
				}
			} catch (FileNotFoundException e) {
				log.error("E18509 : Log file not found " + logPath, e);
			}
		}
		
		// An unrecognised criteria returns an empty list and leaves totalPages unchanged.
		return Records;
	}
	
	/**
	 * Gives the strings "1" through totalPages, for example "1","2","3" when totalPages is 3.
	 */
	public ArrayList getPageNumbers()
	{
		ArrayList PagesNumber = new ArrayList();
		for(int i = 1; i <= totalPages; i++)
		{
			PagesNumber.add(String.valueOf(i));
		}
		return PagesNumber;
	}

	public String getEndLinenumber() {
		return endLinenumber;
	}
	public void setEndLinenumber(String endLinenumber) {
		this.endLinenumber = endLinenumber;
	}
	public String getStartLinenumber() {
		return startLinenumber;
	}
	public void setStartLinenumber(String startLinenumber) {
		this.startLinenumber = startLinenumber;
	}
	public int getTotalPages() {
		return totalPages;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public int getActionId() {
		return actionId;
	}
	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
	
	
	/**
	 * Turns backslashes into the platform's file separator. On Windows the separator is already a
	 * backslash, so the input comes back unchanged.
	 */
	public String convertWindowsPathToNativePath(String windowsFilePath)
	{

		char nativeFileSeparator = System.getProperty("file.separator").charAt(0);
		String nativeFilePath = windowsFilePath;
		// Convert windows path file separator to OS specific
		if(nativeFileSeparator != '\\')
		nativeFilePath = windowsFilePath.replace('\\', nativeFileSeparator);
		return nativeFilePath;
	}
	
}
