package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;

import android_serialport_api.SerialPort;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ReportPrinter
{
   PdfDocument.Page pdfPage;
   CMyFormDlg formDialog=null;
   PdfDocument pdfDocument=null;
   String pendingText="";
   boolean outputEnabled;
   boolean encryptedLayouts;
   String documentName;
   BmpFileReader reader;
   int fieldCount;
   String[] variables;
   HPDFDOC pdfDoc;
   String exrValue;
   String docType;
   String seriesValue;
   String numberValue;
   int lineNo;
   String dateFormat;
   String timeFormat;
   String decimalSeparator;
   String thousandsSeparator;
   String endOfLine;
   String endOfCommand;
   int elementCount;
   int printHeight;
   boolean append;
   boolean bracket;
   boolean notdir;
   String selectQuery;
   int type;
   int eleId;
   int currentPage;
   double currentY;
   double topOffset;
   boolean printEnabled;
   boolean insideTd;
   int copies;
   String outputFile;
   String fontCode;
   double fontSize;
   double lineSpacing;
   double dotsPerMm;
   double fontHeight;
   double paperHeight;
   double pageHeight;
   double paperWidth;
   double marginLeft;
   double marginTop;
   double marginRight;
   double marginBottom;
   double penX;
   double penY;
   double extraHeight;
   boolean debugMode;
   boolean previewMode;
   boolean aborted;
   boolean isConnected;
   boolean[] listOpen;
   boolean[] pageOpen;
   int textLength;
   int textCapacity;
   char[] textBuffer;
   int bufferLength;
   byte[] buffer;
   Socket tcpSocket;
   BluetoothSocket bluetoothSocket;
   OutputStream outputStream;
   InputStream inputStream;
   SerialPort serialPort;
   String printerName;


   /**<p>Close the streams and the TCP or Bluetooth socket, if open.</p>
    *
    * @return always true
    */
   boolean disconnect()
   {
      // When neither socket is open, the streams are left as they are.
      if(tcpSocket==null && bluetoothSocket==null)
         return true;

      if(outputStream!=null)
      {
         try
         {
            // Flush before close so buffered print data still reaches the printer.
            outputStream.flush();
            outputStream.close();
         }
         catch(Exception ex)
         {}

         outputStream=null;
      }

      if(inputStream!=null)
      {
         try
         {
            inputStream.close();
         }
         catch(Exception ex)
         {}

         inputStream=null;
      }

      if(tcpSocket!=null)
      {
         try
         {
            // Each shutdown and close step has its own try block, so a failure in one does not
            // skip the rest.
            tcpSocket.shutdownInput();
         }
         catch(Exception ex)
         {}

         try
         {
            tcpSocket.shutdownOutput();
         }
         catch(Exception ex)
         {}

         try
         {
            tcpSocket.close();
         }
         catch(Exception ex)
         {}

         // Fields are cleared so a second call, or a later openConnection2, starts from a closed
         // state.
         tcpSocket=null;
      }

      if(bluetoothSocket!=null)
      {
         try
         {
            bluetoothSocket.close();
         }
         catch(Exception ex)
         {}

         bluetoothSocket=null;
      }

      return true;
   }

   boolean printLabel(String printerType,String fileName)
   {
      String[] args=new String[60];
      BmpFileReader fileReader=new BmpFileReader(500);
      FileOutputStream fileOutputStream;

      fileReader.protectedMode=encryptedLayouts;
      if(fileReader.protectedMode)
         fileReader.protectionCode="xpto";

      currentPage=1;
      currentY=0;
      printEnabled=true;
      append=false;
      bracket=false;
      notdir=false;
      insideTd=false;
      selectQuery="";
      topOffset=0;
      isConnected=false;
      elementCount=0;
      extraHeight=0;
      type=-1;
      eleId=-1;
      lineNo=0;
      dateFormat="YYYY-MM-DD";
      timeFormat="HH:MM";
      decimalSeparator=".";
      thousandsSeparator="";
      bufferLength=0;
      if(CDadosCarregados.printerType==-4)
      {
         fontCode="D";
         fontSize=1.25;
         lineSpacing=2.25;
      }
      else
      {
         fontCode="0";
         fontSize=3;
         lineSpacing=getLineSpacing();
      }

      StringHolder command=new StringHolder("");
      CommandArgs cmdArgs=new CommandArgs(0);

      if(!fileReader.open(printerType))
      {
         logError(180,CDadosCarregados.formatMessage(0,printerType,1,""));
         return false;
      }

      reader=fileReader;

      // The layout must open with its header commands in the order NI, PR, PP. Each is optional,
      // and each one found reads the next command before the following check.
      if(!processCommand2(command,args,cmdArgs))
      {
         logError(181,CDadosCarregados.getMessage(4));
         fileReader.close();
         return false;
      }

      if(command.value.equalsIgnoreCase("NI"))
      {
         if(cmdArgs.count!=1)
         {
            logError(182,CDadosCarregados.formatMessage(5,"NI",-1,""));
            fileReader.close();
            return false;
         }

         // Copies is taken from NI only while it is still negative, so the recursive calls for
         // further copies keep the decremented count instead of reloading it.
         if(copies<0)
            copies=CUtil.StringToInt(args[0]);

         if(!processCommand2(command,args,cmdArgs))
         {
            logError(183,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      // Default resolution when the layout has no PR command; every millimetre value is multiplied
      // by it.
      dotsPerMm=8;

      if(command.value.equalsIgnoreCase("PR"))
      {
         if(cmdArgs.count!=1)
         {
            logError(184,CDadosCarregados.formatMessage(5,"PR",-1,""));
            fileReader.close();
            return false;
         }

         dotsPerMm=CUtil.StringToInt(args[0]);

         if(!processCommand2(command,args,cmdArgs))
         {
            logError(185,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      resetSavedValues();
      penX=0;
      penY=0;

      if(command.value.equalsIgnoreCase("PP"))
      {
         if(cmdArgs.count!=6)
         {
            logError(186,CDadosCarregados.formatMessage(5,"PP",-1,""));
            fileReader.close();
            return false;
         }

         if(!args[1].equals("0"))
         {
            String height=args[1];
         }

         paperWidth=CUtil.StringToDouble(args[0]);
         paperHeight=CUtil.StringToDouble(args[1]);
         marginLeft=CUtil.StringToDouble(args[2]);
         marginTop=CUtil.StringToDouble(args[3]);
         marginRight=CUtil.StringToDouble(args[4]);
         marginBottom=CUtil.StringToDouble(args[5]);
         pageHeight=paperHeight;
         // placeholder, replaced by the label header once the label height is known
         writeString("[PAPEL]");
         if(CDadosCarregados.printerType==-3)
            topOffset=marginTop;

         if(CDadosCarregados.printerType==-4)
         {
            applyFontMetrics();
         }

         if(!processCommand2(command,args,cmdArgs))
         {
            logError(187,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      // Commands are read until EF. Any read failure closes the layout file and ends the print
      // with false.
      for(;;)
      {
         if(command.value.equalsIgnoreCase("EF"))
            break;

         if(!printEnabled)
         {
            if(!processCommand2(command,args,cmdArgs))
            {
               logError(192,CDadosCarregados.getMessage(10));
               fileReader.close();
               return false;
            }
         }
         else
         {
            if(!processCommand2(command,args,cmdArgs))
            {
               logError(194,CDadosCarregados.getMessage(10));
               fileReader.close();
               return false;
            }
         }
      }

      if(CDadosCarregados.printerType==-4)
      {
         writeString("^XZ");
      }
      else
         writeString("PRINT"+endOfLine+endOfCommand);

      // The header is built only after the loop because, when paperHeight is 0, it depends on how
      // far the content went. For printerType -4 the label length is
      // (marginTop+currentY+lineSpacing)*dotsPerMm+1, e.g. (2+30+2.25)*8+1 = 275. Otherwise the
      // height field is (currentY+lineSpacing+1)*dotsPerMm, e.g. (30+3+1)*8 = 272. A nonzero
      // paperHeight is used as given, times dotsPerMm.
      replaceInBuffer("[PAPEL]",
         CDadosCarregados.printerType==-4 ?
         (paperHeight==0 ? "^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString((marginTop+currentY+lineSpacing)*dotsPerMm+1,12,0)+"^LH"+CUtil.DoubleToString(marginLeft*dotsPerMm,12,0)+","+CUtil.DoubleToString(marginTop*dotsPerMm,12,0) :
                     "^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString(paperHeight*dotsPerMm,12,0)+"^LH"+CUtil.DoubleToString(marginLeft*dotsPerMm,12,0)+","+CUtil.DoubleToString(marginTop*dotsPerMm,12,0)) :
         (paperHeight==0 ? "!"+" "+CUtil.DoubleToString(marginLeft*dotsPerMm,12,3)+" 200 200 "+CUtil.DoubleToString((currentY+lineSpacing+1)*dotsPerMm,12,3)+" 1"+endOfLine+endOfCommand :
                  "!"+" "+CUtil.DoubleToString(marginLeft*dotsPerMm,12,3)+" 200 200 "+CUtil.DoubleToString(paperHeight*dotsPerMm,12,3)+" 1"+endOfLine+endOfCommand));

      fileReader.close();
      // An aborted run still closes the layout and reports success, but nothing is written to a
      // file or sent to the printer.
      if(aborted)
         return true;

      if(!fileName.equals(""))
      {
         try
         {
            fileOutputStream=new FileOutputStream(fileName);
         }
         catch(Exception ex)
         {
            logError(715,"Unable to open output file!");
            fileReader.close();
            return false;
         }

         CUtil.prepareOutputPath(outputFile);

         try
         {
            fileOutputStream.write(buffer,0,bufferLength);
         }
         catch(Exception ex)
         {
            logError(716,"Unable to write to output file!");
            try
            {
               fileOutputStream.close();
            }
            catch(Exception ex2)
            {}
            fileReader.close();
            return false;
         }

         try
         {
            fileOutputStream.close();
         }
         catch(Exception ex)
         {}
      }
      else
      {
         // An empty file name sends the buffer to the printer instead. The timeout falls back to
         // 10 when printerTimeout is zero or negative.
         if(!flushBuffer(512,CDadosCarregados.printerTimeout>0 ? CDadosCarregados.printerTimeout : 10))
            return false;
      }

      // Each extra copy re-reads and re-sends the whole layout through a recursive call. With
      // copies at 3 the label is produced three times, two calls deep.
      if(--copies>0)
         return printLabel(printerType,fileName);

      return true;
   }

   /**<p>Grow the text buffer, doubling its capacity, until it can hold
    * the given number of extra characters.</p>
    *
    * @param extra number of characters to add
    */
   void ensureCapacity(int extra)
   {
      int newCapacity=textCapacity;

      // Ten spare characters are always kept beyond the requested size. Example: textLength 100,
      // extra 30, capacity 128 needs 140, so the capacity doubles to 256. textCapacity must be
      // positive, or doubling cannot reach the target.
      if(textLength+extra+10>newCapacity)
      {
         do
         {
            newCapacity*=2;
         }
         while(textLength+extra+10>newCapacity);

         char[] newBuffer=new char[newCapacity];
         System.arraycopy(textBuffer,0,newBuffer,0,textLength);
         textBuffer=newBuffer;
         textCapacity=newCapacity;
      }
   }

   /**<p>Copy a String's contents to a new String and return it.</p>
    *
    * @param offset not used
    * @param s the string to be put in the new String
    * @return the new String
    */
   String copyString(int offset,String s)
   {
      String result="";
      int len=s.length();
      char c;

      for(int i=0;i<len;++i)
      {
         c=s.charAt(i);
         result+=s.charAt(i);
      }

      return result;
   }

   /**<p>Check whether any entry of pageOpen is set.</p>
    *
    * @return true if at least one of the first fieldCount entries is set
    */
   boolean hasDynamicFields()
   {
      int i;

      for(i=0;i<fieldCount;++i)
         if(pageOpen[i])
            return true;

      return false;
   }

   /**<p>Truncate a text so that it fits the given width with the current font.</p>
    *
    * @param s text to truncate
    * @param width available width
    * @return the text, cut if it doesn't fit
    */
   String truncateToWidth(String s,double width)
   {
      double charWidth=1.0;

      // A fontSize of 0 uses the fixed dot width given for each font. Any other size is fontSize
      // in dots plus that font's gap.
      if(fontCode.equalsIgnoreCase("A"))
      {
         if(fontSize==0.0)
            charWidth=6.0/(float)dotsPerMm;
         else
            charWidth=(fontSize*dotsPerMm+1.0)/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("B"))
      {
         if(fontSize==0.0)
            charWidth=9.0/(float)dotsPerMm;
         else
            charWidth=(fontSize*dotsPerMm+2.0)/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("C"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*dotsPerMm+2.0)/(float)dotsPerMm;
         else
            charWidth=12.0/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("D"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*dotsPerMm+2.0)/(float)dotsPerMm;
         else
            charWidth=12.0/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("E"))
      {
         if(fontSize==0.0)
            charWidth=20.0/(float)dotsPerMm;
         else
            charWidth=(fontSize*dotsPerMm+5.0)/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("F"))
      {
         if(fontSize==0.0)
            charWidth=16.0/(float)dotsPerMm;
         else
            charWidth=(fontSize*dotsPerMm+3.0)/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("G"))
      {
         if(fontSize==0.0)
            charWidth=48.0/(float)dotsPerMm;
         else
            charWidth=(fontSize*dotsPerMm+8.0)/(float)dotsPerMm;
      }
      else if(fontCode.equalsIgnoreCase("H"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*dotsPerMm+6.0)/(float)dotsPerMm;
         else
            charWidth=19.0/(float)dotsPerMm;
      }

      // One character fewer than fits is kept as a margin. Example: font A, fontSize 3, dotsPerMm
      // 8 gives charWidth (24+1)/8 = 3.125, so a width of 50 allows floor(16)-1 = 15 characters.
      // An unknown fontCode keeps charWidth at 1.0.
      int maxChars=(int)Math.floor(width/charWidth)-1;
      return s.length()>maxChars ? CUtil.left(s,maxChars) : s;
   }

   /**<p>Pad a number's text with zeros up to the given number of decimals,
    * adding the decimal point if missing.</p>
    *
    * @param s number text
    * @param decimals number of decimals wanted
    * @return padded text
    */
   String padDecimals(String s,int decimals)
   {
      if(decimals==0)
         return s;

      // Only the missing decimals are added. "3.5" with 2 becomes "3.50", and "7" with 2 becomes
      // "7.00". A text with more decimals than wanted is returned unchanged, not cut.
      int pos=s.indexOf('.');
      if(pos<0)
         s=s+".";
      else
         decimals-=s.length()-pos-1;

      for(int i=0;i<decimals;++i)
         s=s+"0";

      return s;
   }

   /**<p>Check whether any entry of listOpen is set.</p>
    *
    * @return true if at least one of the first fieldCount entries is set
    */
   boolean hasStaticFields()
   {
      int i;

      for(i=0;i<fieldCount;++i)
         if(listOpen[i])
            return true;

      return false;
   }

   /**<p>Replace the bracketed tokens of a text by their current values.</p>
    *
    * @param s text to expand, replaced by the result
    * @return true if expanded, false if the text has neither SELECT nor '{', or a bracket isn't closed
    */
   boolean expandTokens(StringHolder s)
   {
      StringBuilder result=new StringBuilder();
      int i,vIndex;
      char c;
      String pt2;
      String str="";
      StringHolder date,time;

      // A text with neither SELECT nor '{' is left untouched and false is returned. The SELECT
      // test ignores case.
      if(s.value.toUpperCase().indexOf("SELECT")<0 && s.value.indexOf('{')<0)
         return false;

      for(i=0;i<s.value.length();++i)
      {
         c=s.value.charAt(i);
         if(c=='[')
         {
            ++i;
            pt2="";
            while(i<s.value.length())
            {
               c=s.value.charAt(i);
               if(c==']')
                  break;

               pt2+=String.valueOf(c);
               ++i;
            }
            // An unclosed '[' returns false with s.value unchanged, even if earlier tokens were
            // already expanded into the local result.
            if(c!=']')
               return false;

            if(pt2.equalsIgnoreCase("<DA>"))
            {
               date=new StringHolder("");
               CUtil.getCurrentDateTime(date,new StringHolder(""));
               str=date.value;
            }
            else if(pt2.equalsIgnoreCase("<HA>"))
            {
               date=new StringHolder("");
               time=new StringHolder("");
               CUtil.getCurrentDateTime(date,time);
               str=time.value;
            }
            else if(pt2.equalsIgnoreCase("<EXR>"))
               str=exrValue;
            else if(pt2.equalsIgnoreCase("<TIP>"))
               str=docType;
            else if(pt2.equalsIgnoreCase("<TPD>"))
               str=docType;
            else if(pt2.equalsIgnoreCase("<SER>"))
               str=seriesValue;
            else if(pt2.equalsIgnoreCase("<NUM>"))
               str=numberValue;
            else if(pt2.equalsIgnoreCase("<PRINTER_TYPE>"))
               str=CUtil.intToString(CDadosCarregados.printerType);
            else if(CUtil.left(pt2,3).equals("<MM") && CUtil.right(pt2,1).equals(">"))
            {
               // The <MM prefix must match exactly in upper case, unlike <RVAR. Indexes outside
               // 0..99 give an empty text, so variables must hold at least 100 entries.
               vIndex=CUtil.StringToInt(CUtil.extractBetween("<MM",pt2,">",false));

               //
               // Check index
               //
               if(vIndex>=0 && vIndex<100)
                  str=variables[vIndex];
               else
                  str="";
            }
            else if(CUtil.left(pt2,5).equalsIgnoreCase("<RVAR") && CUtil.right(pt2,1).equals(">"))
            {
               // Both <RVAR(n)> and <RVARn> are accepted.
               if(CUtil.left(pt2,6).equalsIgnoreCase("<RVAR(") && CUtil.right(pt2,2).equals(")>"))
                  vIndex=CUtil.StringToInt(CUtil.extractBetween("<RVAR(",pt2,")>",false));
               else
                  vIndex=CUtil.StringToInt(CUtil.extractBetween("<RVAR",pt2,">",false));

               //
               // Check index
               //
               if(vIndex>=0 && vIndex<100)
                  str=variables[vIndex];
               else
                  str="";
            }

            result.append(str);
         }
         else
            result.append(c);
      }

      s.value=result.toString();

      return true;
   }

   /**<p>Open the Bluetooth or TCP connection to the printer and its streams.</p>
    *
    * @param error receives the error message on failure
    * @return true if success
    */
   boolean openConnection2(StringHolder error)
   {
      // Connection type 5 uses Bluetooth. Every other value goes through TCP, using printerAddress
      // and printerPort.
      if(CDadosCarregados.connectionType==5)
      {
         BluetoothAdapter adapter=CDadosCarregados.bluetoothAdapter;
         if(adapter==null)
         {
            error.value="Error retrieving Bluetooth Adapter instance!";
            return false;
         }

         if(!adapter.isEnabled())
         {
            error.value="Bluetooth Adapter is disabled!";
            return false;
         }

         // checkBluetoothAddress accepts only upper-case, colon-separated addresses, so dashes and
         // lower case from the setting are normalised first.
         String address=CDadosCarregados.printerAddress.replace('-',':').toUpperCase().trim();
         if(!BluetoothAdapter.checkBluetoothAddress(address))
         {
            error.value="Invalid Bluetooth MAC address!";
            return false;
         }

         BluetoothDevice device=adapter.getRemoteDevice(address);
         if(device==null)
         {
            error.value="Error connecting to Bluetooth device!";
            return false;
         }

         BluetoothSocket socket=CUtil.connectBluetooth(adapter,device,CDadosCarregados.bluetoothMode,error);
         if(socket==null)
         {
            // The detail from connectBluetooth is kept after the general message.
            error.value="Error connecting to Bluetooth device!\r\n"+error.value;
            return false;
         }

         bluetoothSocket=socket;

         try
         {
            outputStream=socket.getOutputStream();
         }
         catch(Exception ex)
         {
            disconnect();
            error.value="Error retrieving outputstream!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            inputStream=bluetoothSocket.getInputStream();
         }
         catch(Exception ex)
         {
            try
            {
               outputStream.close();
            }
            catch(Exception ex2)
            {}
            disconnect();
            error.value="Error retrieving inputstream!\r\n"+ex.getMessage();
            return false;
         }
      }
      else
      {
         int port,pos1,pos2;
         String str;
         boolean valid;
         byte[] addr=new byte[4];
         String hostName=CDadosCarregados.printerAddress;
         InetSocketAddress socketAddress;

         port=CUtil.StringToInt(CDadosCarregados.printerPort);

         // Use the address as dotted IPv4 if it is one, else resolve it as a host name
         pos1=hostName.indexOf('.');
         valid=false;

         if(pos1>0)
         {
            str=CUtil.left(hostName,pos1);
            if(!str.equals("") && CUtil.isNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
               CUtil.StringToInt(str)<=255)
            {
               addr[0]=(byte)CUtil.StringToInt(str);
               pos2=hostName.indexOf('.',pos1+1);
               if(pos2>0)
               {
                  str=CUtil.mid(hostName,pos1+1,pos2-pos1-1);
                  if(!str.equals("") && CUtil.isNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                     CUtil.StringToInt(str)<=255)
                  {
                     addr[1]=(byte)CUtil.StringToInt(str);
                     pos1=pos2;
                     pos2=hostName.indexOf('.',pos1+1);
                     if(pos2>0)
                     {
                        str=CUtil.mid(hostName,pos1+1,pos2-pos1-1);
                        if(!str.equals("") && CUtil.isNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                           CUtil.StringToInt(str)<=255)
                        {
                           addr[2]=(byte)CUtil.StringToInt(str);
                           str=CUtil.substringFrom(hostName,pos2+1);
                           if(!str.equals("") && CUtil.isNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                              CUtil.StringToInt(str)<=255)
                           {
                              addr[3]=(byte)CUtil.StringToInt(str);
                              valid=true;
                           }
                        }
                     }
                  }
               }
            }
         }

         if(valid)
         {
            try
            {
               socketAddress=new InetSocketAddress(InetAddress.getByAddress(addr),port);
            }
            catch(Exception ex)
            {
               error.value="Unable to connect to host!\r\n"+ex.getMessage();
               return false;
            }
         }
         else
         {
            try
            {
               socketAddress=new InetSocketAddress(InetAddress.getByName(hostName),port);
            }
            catch(Exception ex)
            {
               error.value="Unable to connect to host!\r\n"+ex.getMessage();
               return false;
            }
         }

         tcpSocket=new Socket();
         try
         {
            // Connect timeout is 10 seconds.
            tcpSocket.connect(socketAddress,10000);
         }
         catch(Exception ex)
         {
            tcpSocket=null;
            error.value="Error connecting the socket!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            // Close lingers up to 10 seconds so pending data can be sent, and each read gives up
            // after 10 seconds.
            tcpSocket.setSoLinger(true,10);
            tcpSocket.setSoTimeout(10000);
         }
         catch(Exception ex)
         {
            disconnect();
            error.value="Error configuring the socket!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            outputStream=tcpSocket.getOutputStream();
         }
         catch(IOException ex)
         {
            disconnect();
            error.value="Error retrieving outputstream!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            inputStream=tcpSocket.getInputStream();
         }
         catch(IOException ex)
         {
            // The output stream is closed first because disconnect returns early once both socket
            // fields are null.
            try
            {
               outputStream.close();
            }
            catch(IOException ex2)
            {}
            disconnect();
            error.value="Error retrieving inputstream!\r\n"+ex.getMessage();
            return false;
         }
      }

      return true;
   }

   /**<p>Run a SQL statement and store its result in the given element,
    * closing the element's previous cursor first.</p>
    *
    * @param e element that receives the result
    * @param appIndex application index
    * @param sql SQL statement to execute
    * @return empty string if success, else error message
    */
   String fetchRecord(ElementDef e,int appIndex,String sql)
   {
      // The previous cursor is closed only when the element owns it. A shared cursor is only
      // dropped from the element.
      if(e.dataCursor!=null)
      {
         if(!e.shared)
            ((RecordCursor)e.dataCursor).close();

         e.dataCursor=null;
      }

      PrinterSession cursor=new PrinterSession();
      // On failure here or in execute, the element is left with no cursor, and its row and column
      // counts keep their old values.
      if(!cursor.open(printerName,CUtil.intToString(appIndex),"",true))
         return CDadosCarregados.getMessage(18);
      if(!cursor.execute(sql))
         return cursor.lastError;
      // The element owns the cursor only when the session would otherwise have had to close it.
      e.shared=!cursor.closeRequired;
      // With no rows the element keeps a null cursor, though the counts are still set.
      if(cursor.getRowCount()>0)
         e.dataCursor=cursor.getDataCursor();
      e.rowCount=cursor.getRowCount();
      e.columnCount=cursor.getColumnCount();
      // -1 places the element before its first row.
      e.currentRow=-1;
      // The element now holds the cursor, so the session's reference is cleared before the session
      // is closed.
      cursor.dataCursor=null;
      cursor.close();

      return "";
   }
}
