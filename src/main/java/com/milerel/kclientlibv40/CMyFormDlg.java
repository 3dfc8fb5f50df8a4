package com.milerel.kclientlibv40;

import android.app.Activity;

import java.util.Hashtable;
import java.util.Map;

/** The application's form: an activity (PrintManager prints only from one) showing one record. */
public class CMyFormDlg extends Activity {
    /** The record the form shows; its fields fill the texts of a report. */
    public final Record formRecord = new Record();
    /** The last code handed over by a scanner: prefix + data + suffix, and its symbology id. */
    public String lastBarcode = "";
    public String lastSymbology = "";

    /** Takes a code scanned while the form is open. */
    public void ProcessBarcode(String prefix, String data, String suffix, String symbology) {
        lastBarcode = prefix + data + suffix;
        lastSymbology = symbology;
    }

    /**
     * The value of a numeric expression (numbers, + - * /, parentheses, the record's [FIELD] values)
     * as text: "3" for "1+2", "2.5" for "5/2". A text that is not an expression is returned as it is.
     */
    public String CalculaExpressaoNum(String expression, TempVars vars) {
        String text = formRecord.expandFields(expression).trim();
        try {
            Expression e = new Expression(text);
            double value = e.sum();
            if (e.pos != text.length() || Double.isInfinite(value) || Double.isNaN(value)) return text;
            return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.valueOf(value);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            return text;
        }
    }

    /** Recursive descent over sum := product (('+'|'-') product)*, product := factor (('*'|'/') factor)*. */
    private static class Expression {
        final String s;
        int pos;

        Expression(String s) {
            this.s = s;
        }

        double sum() {
            double v = product();
            for (char c; (c = peek()) == '+' || c == '-'; ) {
                pos++;
                v = c == '+' ? v + product() : v - product();
            }
            return v;
        }

        double product() {
            double v = factor();
            for (char c; (c = peek()) == '*' || c == '/'; ) {
                pos++;
                v = c == '*' ? v * factor() : v / factor();
            }
            return v;
        }

        double factor() {
            char c = peek();
            pos++;
            if (c == '-') return -factor();
            if (c == '+') return factor();
            if (c == '(') {
                double v = sum();
                if (peek() != ')') throw new NumberFormatException("missing )");
                pos++;
                return v;
            }
            int start = --pos;
            while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
            return Double.parseDouble(s.substring(start, pos));
        }

        /** The next non-blank char, or 0 at the end. */
        char peek() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
            return pos < s.length() ? s.charAt(pos) : 0;
        }
    }

    /** A form record: field values by name. */
    public static class Record {
        public final Hashtable<String, String> fields = new Hashtable<>();

        /**
         * Expands text for a report: the quote marks around literal parts are removed and each
         * [NAME] of a field of the record is replaced by its value. The evaluation options between vars
         * and variables are not needed for that.
         */
        public String evaluateText(String text, TempVars vars, int option1, int option2, Object option3, boolean option4,
                boolean option5, String option6, Object option7, int option8, String[] variables, int variableCount) {
            return expandFields(text).replace("\"", "");
        }

        String expandFields(String text) {
            for (Map.Entry<String, String> field : fields.entrySet())
                text = text.replace("[" + field.getKey() + "]", field.getValue());
            return text;
        }
    }
}
