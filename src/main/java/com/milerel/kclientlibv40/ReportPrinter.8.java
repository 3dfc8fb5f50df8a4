package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;

/**
 * Interprets report tag commands and builds printed text in lineBuffer. In append mode, text goes
 * into accumulatedText instead. A command returns false to stop the run and true to go on.
 */
public class ReportPrinter {
    BluetoothSocket bluetoothSocket2;
    StringBuilder builder;
    int bufferLength;
    StringHolder lineTextBuffer;
    StringHolder listIdHolder;
    String printerName;
    ElementDef[] sections;
    boolean aborted;
    StringBuilder outputBuffer;
    double pageHeight;
    double pageWidth;
    String dateFormat;
    String timeFormat;
    double leftMargin;
    boolean wrapText;
    String lineBuffer;
    double currentLine;
    int blankLines;
    int lineIndex;
    String pendingText;
    boolean inPlaceholder;
    String padText;
    double marginBottom;
    double marginLeft2;
    double bottomMargin;
    double cursorX;
    double offsetX;
    boolean inFrame;
    int columnIndex;
    int copies;
    int pageNumber;
    int pageTotal;
    boolean ready;
    double lastHeight;
    double lastHeight2;
    double footerLine;
    String accumulatedText;
    boolean appendMode;
    StringBuilder pageBuffer;
    boolean[] pageOpen;
    String[] fieldLabels;
    StringBuilder listBuffer;
    double[] listValues;
    boolean[] listOpen;
    String[] fieldDefaults;
    String fontName;
    String tipCode;
    int[] fieldTypes;
    boolean suppressed;
    String cText;
    String decimalSeparator;
    PdfDocument.Page page;
    boolean printEnabled;

    /**
     * Runs the commands of a section until executeSectionCommand reports the end.
     */
    boolean runSectionWithFlags(int i, BitmapCanvasPair cc, boolean startNewPage,
                                 boolean canRepeat)
    {
        StringHolder command = new StringHolder("");
        String[] args = new String[60];
        CommandArgs argv = new CommandArgs(0);
        // fieldTypes[i] is 0 while this section runs and -1 after it, so i must be a valid index
        // into fieldTypes.
        fieldTypes[i] = 0;
        boolean b = executeSectionCommand(command, args, argv, cc, startNewPage, canRepeat, false);
        while (b) {
            if (!this.printEnabled)
                b = executeSectionCommand(command, args, argv, cc, startNewPage, canRepeat, false);
            else
                b = executeSectionCommand(command, args, argv, cc, startNewPage, canRepeat, false);
        }
        this.fieldTypes[i] = -1;
        // The result is always true. The value that ended the loop is not passed to the caller.
        return true;

    }

    /**
     * Reads one tag into command, args, argv and dataHolder. Returns false when no tag is read or
     * a command fails.
     */
    boolean executeCommand(StringHolder command, String[] args, CommandArgs argv)
        {
            StringHolder dataHolder = new StringHolder("");
            if (!readTag(command, args, argv, dataHolder))
                return false;
            // /IF and EL are handled before the printEnabled test, so they run even while printing
            // is off.
            if (command.value.equalsIgnoreCase("/IF") || command.value.equalsIgnoreCase("EL")) {
                boolean executed = evaluateCondition(command, args, argv);
                return executed;
            }
            // With printing off, every remaining command, including PH, PD, LP and their closing
            // tags, returns true and does nothing.
            if (!printEnabled)
                return true;

            // the following commands are skipped when suppressed or when hasStaticFields() is set
            if (!suppressed && !hasStaticFields()) {


                if (command.value.equalsIgnoreCase("IF") || command.value.equalsIgnoreCase("IA") || command.value.equalsIgnoreCase("IO")) {
                    // IF / IA / IO command
                    boolean executed = evaluateCondition(command, args, argv);
                    return executed;
                }


                // These commands go to handleCommand, and its result decides whether the run goes
                // on.
                if (command.value.equalsIgnoreCase("SQ") || command.value.equalsIgnoreCase("DM") ||
                        command.value.equalsIgnoreCase("HM") || command.value.equalsIgnoreCase("DS") ||
                        command.value.equalsIgnoreCase("TS") || command.value.equalsIgnoreCase("NL") ||
                        command.value.equalsIgnoreCase("MM") || command.value.equalsIgnoreCase("SP") ||
                        command.value.equalsIgnoreCase("CR") || command.value.equalsIgnoreCase("PI"))
                    return handleCommand(command, args, argv, dataHolder); // execute command

                // printer commands



                if (command.value.equalsIgnoreCase("PP"))
                    // PP command
                {
                    // PP has no argument count check, so args must hold at least six values. It
                    // has no return of its own; it falls through the later tests and returns true
                    // at the end.
                    this.pageWidth = CUtil.StringToDouble(args[0]);
                    this.pageHeight = CUtil.StringToDouble(args[1]);
                    this.leftMargin = CUtil.StringToDouble(args[2]);
                    this.marginBottom = CUtil.StringToDouble(args[3]);
                    this.marginLeft2 = CUtil.StringToDouble(args[4]);
                    this.bottomMargin = CUtil.StringToDouble(args[5]);
                }
                if (command.value.equalsIgnoreCase("EP"))
                    // EP command
                {
                    // EP takes no arguments.
                    if (argv.count != 0) {
                        logError(668, CDadosCarregados.formatMessage(5, "EP", -1, ""));
                        return false;
                    }
                    // layoutPassL runs only outside a footer frame (PF sets inFrame) and only when
                    // columnIndex is negative.
                    if (!this.inFrame && this.columnIndex < 0)
                    {
                        if (!layoutPassL())
                            return false;
                    }

                    // A pageHeight of 0 means there is no page length to fill up to.
                    if (this.pageHeight == 0)
                        return true;


                    while (this.currentLine < this.pageHeight - (double) 0) {
                        this.currentLine++;
                        this.lineBuffer += this.padText;
                        if (this.leftMargin > 0) // if left margin
                            this.lineBuffer += CUtil.repeatString(" ", (int) this.leftMargin);
                    }
                }
                if (command.value.equalsIgnoreCase("CT"))
                    // CT command
                {
                    // CT takes exactly four arguments: alignment in args[0], line flag in args[2],
                    // width in args[3]. args[1] is not read here.
                    if (argv.count != 4) {
                        logError(226, CDadosCarregados.formatMessage(5, "CT", -1, ""));
                        return false;
                    }

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    // In append mode text is only collected. Alignment and line breaks are applied
                    // once to the whole text at /AP.
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }

                    // Alignment letters are compared without case. Anything other than R or C is
                    // treated as left.
                    if (args[0].equalsIgnoreCase("R")) // if right align
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // if center align
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[3]));
                    else
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[3])); // if left align (default)
                    // A line flag of -2 starts a new line before the text. Any other value
                    // continues the current line.
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }

                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("CA"))
                    // CA command
                {
                    // CA takes eight arguments: args 0, 1, 2 and 7 feed formatField, then
                    // alignment in args[3], line flag in args[5], width in args[6]. args[4] is not
                    // read.
                    if (argv.count != 8) {
                        logError(227, CDadosCarregados.formatMessage(5, "CA", -1, ""));
                        return false;
                    }
                    dataHolder.value = formatField(args[0], args[1], args[2], args[7]);

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }
                    if (args[3].equalsIgnoreCase("R")) // if right aligned
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[6]));
                    else if (args[3].equalsIgnoreCase("C")) // if centered
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[6]));
                    else // left aligned - default
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[6]));
                    if (CUtil.StringToDouble(args[5]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }

                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }

                if (command.value.equalsIgnoreCase("CM"))
                    // CM command
                {
                    // CM takes nine arguments laid out as in CA, with args[8] giving the maximum
                    // line count. A negative count means no limit.
                    if (argv.count != 9) {
                        logError(228, CDadosCarregados.formatMessage(5, "CM", -1, ""));
                        return false;
                    }
                    dataHolder.value = formatField(args[0], args[1], args[2], args[7]);
                    int d = CUtil.StringToInt(args[8]); // max lines
                    boolean first = true; // first line?
                    double y = CUtil.StringToDouble(args[5]);
                    String s = replaceCharacters(dataHolder.value);
                    dataHolder.value = s;
                    if (this.appendMode)
                    {
                        this.accumulatedText += dataHolder.value; // append data
                        return true; // ignore line wrap, alignment
                    }
                    // In the unlimited branch, text is wrapped by the args[6] character count.
                    // Every line after the first starts a new line; the first does so only when
                    // the line flag is -2.
                    if (d < 0) // negative = unlimited lines
                    {
                        dataHolder.value = s;
                        dataHolder.value = normalizeNewlines(dataHolder.value);
                        String t = takeLineByCharCount(dataHolder, CUtil.StringToInt(args[6]));
                        while (t != "" || dataHolder.value != "") {
                            if (args[3].equalsIgnoreCase("R")) // if right aligned
                                t = padOrTrimText(t, CUtil.StringToDouble(args[6]));
                            else if (args[3].equalsIgnoreCase("C")) // if centered
                                t = fitText(t, CUtil.StringToDouble(args[6]));
                            else // left aligned - default
                                t = fitTextBasic(t, CUtil.StringToDouble(args[6]));
                            if (y == -2 || !first)
                            {
                                if (!nextLine())
                                    return false;
                            }
                            this.lineBuffer += t; // buffer text
                            t = takeLineByCharCount(dataHolder, CUtil.StringToInt(args[6]));
                            if (first)
                                first = false;
                        }
                        return true;
                    } else // limit lines to d
                    {
                        dataHolder.value = s;
                        dataHolder.value = normalizeNewlines(dataHolder.value);
                        String t = takeLineByCharCount(dataHolder, CUtil.StringToInt(args[6]));
                        int i = 0;
                        // The limited branch stops after d lines or when no text is left; the
                        // remaining text is dropped. For example, d = 2 with text that wraps into
                        // 5 pieces prints 2 lines, and d = 0 prints nothing. Lines here are not
                        // aligned, unlike the unlimited branch.
                        while (!t.equals("") && i < d) {
                            if (y == -2 || !first)
                            {
                                if (!nextLine())
                                    return false;
                            }
                            this.lineBuffer += t; // buffer text
                            t = takeLineByCharCount(dataHolder, CUtil.StringToInt(args[6]));
                            i++;
                            if (first)
                                first = false;
                        }
                    }
                    return true;
                }


                if (command.value.equalsIgnoreCase("DN"))
                    // DN command
                {
                    if (argv.count != 5) {
                        logError(229, CDadosCarregados.formatMessage(5, "DN", -1, ""));
                        return false;
                    }

                    // DN applies only when args[0] matches the current copies value. Other copies
                    // return before append mode, so nothing is collected for them either.
                    if (this.copies != CUtil.StringToInt(args[0]))
                        return true;

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }
                    if (args[1].equalsIgnoreCase("R")) // right align
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[4]));
                    else if (args[1].equalsIgnoreCase("C")) // center align
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[4]));
                    else // left align - default
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[4]));
                    if (CUtil.StringToDouble(args[3]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("AP"))
                    // AP command
                {
                    if (argv.count != 0) {
                        logError(243, CDadosCarregados.formatMessage(5, "AP", -1, ""));
                        return false;
                    }
                    // Starting AP clears accumulatedText, so an AP inside an open AP discards the
                    // text collected so far.
                    this.accumulatedText = ""; // initialize accumulated data
                    this.appendMode = true; // enable append mode
                    return true;
                }

                if (command.value.equalsIgnoreCase("/AP"))
                    // /AP command
                {
                    // /AP aligns the collected text as one field. For example, "AB" then "CD",
                    // right aligned to width 10, become one 10-wide field.
                    if (argv.count != 4) {
                        logError(244, CDadosCarregados.formatMessage(5, "/AP", -1, ""));
                        return false;
                    }
                    this.appendMode = false; // disable append mode
                    if (args[0].equalsIgnoreCase("R")) // right align
                        this.accumulatedText = padOrTrimText(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // center align
                        this.accumulatedText = fitText(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        this.accumulatedText = fitTextBasic(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    dataHolder.value = this.accumulatedText;
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("BR"))
                    // BR command
                {
                    if (argv.count != 0 && argv.count != 1) {
                        logError(245, CDadosCarregados.formatMessage(5, "BR", -1, ""));
                        return false;
                    }

                    // The count defaults to 1, and a fractional count is truncated: "2.9" gives 2.
                    // A count of 0 or below adds no lines.
                    int cnt = 1; // 1 = default line count
                    if (argv.count == 1)
                        cnt = (int) CUtil.StringToDouble(args[0]);
                    int i;
                    // In append mode a break becomes padText added to the collected text, and
                    // nextLine is not called.
                    if (this.appendMode) {
                        for (i = 0; i < cnt; i++)
                            this.accumulatedText += this.padText;
                        return true;
                    }
                    for (i = 0; i < cnt; i++) {
                        if (!nextLine())
                            return false;
                    }

                    return true;
                }


                if (command.value.equalsIgnoreCase("DA"))
                    // DA command
                {
                    if (argv.count != 4) {
                        logError(246, CDadosCarregados.formatMessage(5, "DA", -1, ""));
                        return false;
                    }

                    StringHolder fh = new StringHolder("");
                    StringHolder dh = new StringHolder("");
                    // getCurrentDateTime fills the date into fh and the time into dh. DA uses only
                    // the date, formatted with dateFormat.
                    CUtil.getCurrentDateTime(fh, dh);
                    fh.value = CUtil.formatDate(fh.value, this.dateFormat);

                    if (this.appendMode)
                    {
                        this.accumulatedText += fh.value; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        fh.value = padOrTrimText(fh.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        fh.value = fitText(fh.value, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        fh.value = fitTextBasic(fh.value, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += fh.value; // buffer date
                    return true;
                }

                if (command.value.equalsIgnoreCase("HA"))
                // HA command
                {
                    if (argv.count != 4) {
                        logError(247, CDadosCarregados.formatMessage(5, "HA", -1, ""));
                        return false;
                    }

                    StringHolder fh = new StringHolder("");
                    StringHolder dh = new StringHolder("");
                    CUtil.getCurrentDateTime(fh, dh);
                    // HA uses only the time, formatted with timeFormat.
                    dh.value = CUtil.formatTime(dh.value, this.timeFormat);

                    if (this.appendMode)
                    {
                        this.accumulatedText += dh.value; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        dh.value = padOrTrimText(dh.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        dh.value = fitText(dh.value, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        dh.value = fitTextBasic(dh.value, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dh.value; // buffer time
                    return true;
                }
                if (command.value.equalsIgnoreCase("PN"))
                    // PN command
                {
                    if (argv.count != 4) {
                        logError(248, CDadosCarregados.formatMessage(5, "PN", -1, ""));
                        return false;
                    }

                    // Prints pageNumber as it stands when this tag runs.
                    String ph = CUtil.IntToString(this.pageNumber);

                    if (this.appendMode)
                    {
                        this.accumulatedText += ph; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        ph = padOrTrimText(ph, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        ph = fitText(ph, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        ph = fitTextBasic(ph, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += ph; // buffer page number
                    return true;
                }
                if (command.value.equalsIgnoreCase("PT"))
                    // PT command
                {
                    if (argv.count != 4) {
                        logError(881, CDadosCarregados.formatMessage(5, "PT", -1, ""));
                        return false;
                    }

                    // Prints pageTotal as it stands when this tag runs.
                    String pt = CUtil.IntToString(this.pageTotal);
                    if (this.appendMode)
                    {
                        this.accumulatedText += pt; // append data
                        return true; // ignore line wrap, alignment
                    }
                    if (args[0].equalsIgnoreCase("R")) // right align
                        pt = padOrTrimText(pt, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        pt = fitText(pt, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        pt = fitTextBasic(pt, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += pt; // buffer page total
                    return true;
                }

                if (command.value.equalsIgnoreCase("CO"))
                    // CO command
                {
                    if (argv.count != 1) {
                        logError(250, CDadosCarregados.formatMessage(5, "CO", -1, ""));
                        return false;
                    }

                    // CO only stores the count in blankLines.
                    this.blankLines = CUtil.StringToInt(args[0]);
                    return true;
                }
                if (command.value.equalsIgnoreCase("TP"))
                    // TP command
                {
                    if (argv.count != 0 && argv.count != 1) {
                        logError(251, CDadosCarregados.formatMessage(5, "TP", -1, ""));
                        return false;
                    }

                    int bl = 0;
                    if (argv.count != 0)
                        bl = CUtil.StringToInt(args[0]);

                    if (this.pageHeight == 0)
                        return true;

                    // TP with no argument or 0 fills to the page end with padText, the same way EP
                    // does.
                    if (bl == 0)
                    {
                        while (this.currentLine < this.pageHeight - (double) bl) {
                            this.currentLine++;
                            this.lineBuffer += this.padText;
                            if (this.leftMargin > 0) // if left margin
                                this.lineBuffer += CUtil.repeatString(" ", (int) this.leftMargin);
                        }
                        return true;
                    }

                    // result of nextLine() is not checked here
                    while (this.currentLine != this.pageHeight - (double) bl) {
                        this.nextLine();
                    }
                    return true;
                }
            }

            // PH, PD, LP and their closing tags run even when suppressed or when hasStaticFields()
            // is set, but not while printing is off.
            if (command.value.equalsIgnoreCase("PH")) // PH command
            {
                this.inPlaceholder = true; // enter PH section
                // /PH reads this builder, so PH must come before /PH; otherwise builder is null
                // when /PH calls toString().
                this.builder = new StringBuilder();
                return true;
            }
            if (command.value.equalsIgnoreCase("/PH")) // /PH command
            {
                this.inPlaceholder = false; // exit PH section
                this.pendingText = this.builder.toString(); // save placeholder
                this.builder = null;
                if (this.pendingText.equals("")) // empty placeholder
                    return true;
                // strip off </PH> command
                while (!this.pendingText.endsWith("<")) {
                    this.pendingText = CUtil.leftString(this.pendingText, this.pendingText.length() - 1);
                }
                this.pendingText = CUtil.leftString(this.pendingText, this.pendingText.length() - 1);
                return true;
            }

            if (command.value.equalsIgnoreCase("PD")) // PD command
            {
                if (argv.count != 1) {
                    logError(721, CDadosCarregados.formatMessage(5, "PD", -1, ""));
                    return false;
                }
                // PD takes a 1-based slot number: "1" means slot 0. The index returned by
                // ensureFieldCapacity is the one used from here on.
                int l = CUtil.StringToInt(args[0]) - 1;
                l = this.ensureFieldCapacity(l);
                // pageBuffer is recreated only when hasDynamicFields() is false. /PD reads it
                // under the same condition.
                if (!this.hasDynamicFields())
                    this.pageBuffer = new StringBuilder();
                this.pageOpen[l] = true;
                this.fieldLabels[l] = "";
                // The slot index is pushed onto lineTextBuffer, and /PD pops it, so nested PD
                // blocks close in reverse order.
                CUtil.pushStackValue(this.lineTextBuffer, CUtil.IntToString(l));
                return true;
            }
            if (command.value.equalsIgnoreCase("/PD")) // /PD command
            {
                StringHolder key = new StringHolder("0");
                CUtil.popStackValue(this.lineTextBuffer, key);
                int l = CUtil.StringToInt(key.value);
                this.pageOpen[l] = false;
                if (!this.hasDynamicFields()) {
                    // A missing pageBuffer gives an empty label for the slot.
                    if (this.pageBuffer == null)
                        this.fieldLabels[l] = "";
                    else
                        this.fieldLabels[l] = this.pageBuffer.toString();
                    this.pageBuffer = null;
                }
                if (this.fieldLabels[l].equals("")) // if empty
                    return true;
                // strip off </PD> command
                while (!this.fieldLabels[l].endsWith("<"))
                    this.fieldLabels[l] = CUtil.leftString(this.fieldLabels[l], this.fieldLabels[l].length() - 1);
                this.fieldLabels[l] = CUtil.leftString(this.fieldLabels[l], this.fieldLabels[l].length() - 1);
                return true;
            }

            if (command.value.equalsIgnoreCase("PF")) // PF command
            {
                // PF first moves down to footerLine, then enters the frame with offsetX reset.
                // inFrame then makes EP skip layoutPassL.
                while (this.currentLine < this.footerLine)
                {
                    if (!nextLine())
                        return false;
                }
                this.inFrame = true;
                this.offsetX = 0;
                return true;
            }
            if (command.value.equalsIgnoreCase("/PF")) // /PF command
            {
                // /PF does nothing, so inFrame stays set.
                return true;
            }


            if (command.value.equalsIgnoreCase("LP")) // LP command
            {
                if (argv.count != 2) {
                    logError(252, CDadosCarregados.formatMessage(5, "LP", -1, ""));
                    return false;
                }
                // LP also takes a 1-based slot number. args[1] is stored in listValues for that
                // slot.
                int l = CUtil.StringToInt(args[0]) - 1;

                l = this.ensureFieldCapacity(l);
                this.listValues[l] = CUtil.StringToDouble(args[1]);
                // LP tests hasStaticFields(), while PD tests hasDynamicFields().
                if (!this.hasStaticFields())
                    this.listBuffer = new StringBuilder();
                this.listOpen[l] = true;
                this.fieldDefaults[l] = "";
                CUtil.pushStackValue(this.listIdHolder, CUtil.IntToString(l));
                return true;
            }
            if (command.value.equalsIgnoreCase("/LP")) // /LP command
            {
                StringHolder key = new StringHolder("0");
                CUtil.popStackValue(this.listIdHolder, key);
                int l = CUtil.StringToInt(key.value);
                this.listOpen[l] = false;
                if (!this.hasStaticFields()) {
                    if (this.listBuffer == null)
                        this.fieldDefaults[l] = "";
                    else
                        this.fieldDefaults[l] = this.listBuffer.toString();
                    this.listBuffer = null;
                }
                if (this.fieldDefaults[l].equals("")) // if empty
                    return true;
                // strip off </LP> command
                while (!this.fieldDefaults[l].endsWith("<") && !this.fieldDefaults[l].equals(""))
                    this.fieldDefaults[l] = CUtil.leftString(this.fieldDefaults[l], this.fieldDefaults[l].length() - 1);
                this.fieldDefaults[l] = CUtil.leftString(this.fieldDefaults[l], this.fieldDefaults[l].length() - 1);
                // After the block closes, printSectionLegacy runs for slot l only when
                // hasStaticFields() is false, and a failure there stops the run.
                if (!this.hasStaticFields())
                {
                    if (!printSectionLegacy(l))
                        return false;
                }
                return true;
            }
            return true;
        }

    /**
     * Runs the commands of a section until processCommand reports the end.
     */
    boolean runSection2(int i)
        {
            // Same pattern as runSectionWithFlags, but each step goes through processCommand. The
            // result is always true.
            StringHolder command = new StringHolder("");
            String[] args = new String[60];
            CommandArgs argv = new CommandArgs(0);

            fieldTypes[i] = 0;
            boolean b = processCommand(command, args, argv);
            while (b)
            {
                if (!this.printEnabled)
                    b = processCommand(command, args, argv);
                else
                    b = processCommand(command, args, argv);
            }
            this.fieldTypes[i] = -1;
            return true;
        }

}
