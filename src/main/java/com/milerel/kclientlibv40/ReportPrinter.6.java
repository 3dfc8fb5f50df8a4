package com.milerel.kclientlibv40;
import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;

import android_serialport_api.SerialPort;

//-----------------------------
// Object for parsing and printing custom reports
public class ReportPrinter
{
// Class level variables
//----------------------
	// Misc
    String basePath;
	String printerName;  				// Custom printer selection, set via PI
	int lineIndex;						// Next cell column to fill via CR
	boolean[] listOpen;
	
	BluetoothSocket bluetoothSocket;

	String[] variables;					// List of strings a custom report can use to store temporary values (e.g. Calculations)

	// Formatting
	String dateFormat;					// Date format set via DM
	String timeFormat;					// Time format set via HM
	String decimalSeparator;			// Digits separator set via DS
	String groupSep;					// Thousands separator set via TS
	String padText;						// Custom text to use at end of lines, set via NL
	
    ElementDef[] sections;
    String fontName;
	int[][] cellMatrix;					// Cell column widths and heights, set via CR
	
	// Generation
	String tipCode;
	PdfDocument pdfDocument=null;
	SerialPort serialPort;
	boolean underline;
	
    //------------------------------------------------------------
    // Handles one report setup command
    boolean handleCommand(StringHolder command, String[] fields, CommandArgs commandArgs, StringHolder lineText)
    {
		int section;
		//-----------------------
		if (command.value.equalsIgnoreCase("SQ"))  // SQ <Section> <;Offset>
		{
			StringHolder fetchRetstr=new StringHolder("");
			int offset;
			String sra;

			// Check num args
			if (commandArgs.count!=1 && commandArgs.count!=2)
			{
				logError(43, CDadosCarregados.formatMessage(5, "SQ", -1, ""));
				return false;
			}
			
			// Get args
			section=CUtil.StringToInt(fields[0]) -1;	// -1 because convert A,B,C... to 0,1,2
			// The sections array is indexed with the value ensureFieldCapacity returns, not the
			// raw field value.
			section=ensureFieldCapacity(section);	
			// Tokens are expanded in a separate holder, so lineText.value stays as the caller
			// passed it.
			fetchRetstr.value=lineText.value;
			if (commandArgs.count==2)
				offset=CUtil.StringToInt(fields[1]);
			else
				offset=0;
			
			// Fill in references
		    if (!expandTokens( fetchRetstr))
		    {
		    	logError(44, CDadosCarregados.getMessage(7));
		    	return false;
		    }
		
			// Fetch 1st record
			sra=fetchRecord(sections[section], offset, fetchRetstr.value);
	        // fetchRecord signals success with an empty string; any other text is its error and is
	        // logged after the expanded query.
	        if (!sra.equals(""))
	        {
        		logError(46, CDadosCarregados.getMessage(8) + "\r\n" + fetchRetstr.value + "\r\n" +  sra);
	    		return false;
	        }
			CUtil.releaseRecord(sections[section]);
	                	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("DM"))  // DM <FormatDate> 
		{
			// Make sure we have the args we expect
			if (commandArgs.count!=1 )
			{
				logError(35, CDadosCarregados.formatMessage(5, "DM", -1, ""));
				return false;
			}
			
			dateFormat=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("HM"))  // HM <FormatTime> 
		{
			// Make sure we have the args we expect
			if (commandArgs.count!=1 )
			{
				logError(36, CDadosCarregados.formatMessage(5, "HM", -1, ""));
				return false;
			}
			
			timeFormat=fields[0];	
		}

		//-----------------------
		else if (command.value.equalsIgnoreCase("DS"))  // DS <SeparatorDigits> 
		{
			// Make sure we have the args we expect
			if (commandArgs.count!=1 )
			{
				logError(37, CDadosCarregados.formatMessage(5, "DS", -1, ""));
				return false;
			}
			decimalSeparator=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("TS"))  // TS <SeparatorThousands> 
		{
			// Make sure we have the args we expect
			if (commandArgs.count!=1 )
			{
				logError(37, CDadosCarregados.formatMessage(5, "TS", -1, ""));
				return false;
			}
			groupSep=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("NL"))  // NL <eol1> <eol2> - Sets string to add at end of lines
		{
			char eol1, eol2;
			
			// Make sure we have the args we expect
			if (commandArgs.count!=2 )
			{
				logError(37, CDadosCarregados.formatMessage(5, "NL", -1, ""));
				return false;
			}
			
			// A zero char is not added
			eol1=(char)CUtil.StringToInt(fields[0]);
			eol2=(char)CUtil.StringToInt(fields[1]);
			if (eol1>'\0')
			{
				if (eol2>'\0')
					padText=String.valueOf(eol1)+String.valueOf(eol2);
				else
					padText=String.valueOf(eol1);
			}
			else
			{
				if (eol2>'\0')
					padText=String.valueOf(eol2);
				else
					padText="";
			}
			
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("MM"))  //  MM <x> <y> <z> <;s> <;t>  - Stores in variable x either variable z (y==0) or field z of section y
		{
			if (commandArgs.count!=3 && commandArgs.count!=5)		
			{
				logError(42, CDadosCarregados.formatMessage(5, "MM", -1, ""));
				return false;
			}
			int varNum, fromSection, start;
			int arg1;
			
			varNum=CUtil.StringToInt(fields[0]);
			// A variable number outside 0 to 99 is ignored, and the command still reports success.
			if (varNum>=0 && varNum<100)
			{
			    // The target is cleared before its source is read, so MM 5 0 5 leaves variable 5
			    // empty.
			    variables[varNum]="";
			    arg1=CUtil.StringToInt(fields[1]);
			    start=CUtil.StringToInt(fields[2]);
			    if (arg1==0)			// generated?
			    {
			    	// A source number outside 0 to 99 leaves the target empty.
			    	if (start>=0 && start<100) 
			    		variables[varNum]=variables[start];
			    }
			    else					// from data
			    {
				    fromSection=arg1 -1;				// -1 because convert A,B,C... to 0,1,2
				    fromSection=ensureFieldCapacity(fromSection);	
				    
			    	variables[varNum]=CUtil.getField(sections[fromSection], start);
			    }
			    
			    // Pad if required
			    if (commandArgs.count==5)
			    	variables[varNum]=CUtil.padString(variables[varNum], CUtil.StringToInt(fields[3]), String.valueOf((char)CUtil.StringToInt( fields[4])));
			}
			
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("SP"))  // SP <PauseMilliSeconds>
		{
			if (commandArgs.count!=1 )
			{
				logError(61, CDadosCarregados.formatMessage(5, "SP", -1, ""));
				return false;
			}
				
			CUtil.pause(  CUtil.StringToInt(fields[0]));
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("CR"))  // CR <w> <h> - Add new cell column width and height to cell columns
		{
							  // Make sure we have the args we expect
			if (commandArgs.count!=2 )
			{
				logError(34, CDadosCarregados.formatMessage(5, "CR", -1, ""));
				return false;
			}
			// Row 0 holds widths and row 1 heights. Only CR advances lineIndex, so columns fill in
			// the order the CR commands arrive.
			cellMatrix[0][lineIndex]=CUtil.StringToInt(fields[0]);
			cellMatrix[1][lineIndex]=CUtil.StringToInt( fields[1]);
			lineIndex++;
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("PI"))  // PI <name> - Specify the printer to use.
		{
							  // Make sure we have the args we expect
			if (commandArgs.count!=1 )
			{
				logError(936, CDadosCarregados.formatMessage(5, "PI", -1, ""));
				return false;
			}
			printerName=fields[0];
			
			if (!printerName.equals(""))		// Something provided?
			{
				// The default printer name maps to empty. Any other non-empty name gets a trailing
				// '.'.
				if (printerName.equals(CDadosCarregados.defaultPrinterName))
					printerName="";
				else
					printerName=printerName+'.';			
			}
		}
        
        // Commands not matched above fall through here and also return true.
        return true;
    }
}
