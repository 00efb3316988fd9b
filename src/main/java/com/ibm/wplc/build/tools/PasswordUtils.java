/*
 * Encodes and decodes the prereq FTP password with a base-36 character shift. encodePassword and
 * decodePassword undo each other, and main rewrites that one property in a properties file in
 * place.
 */
package com.ibm.wplc.build.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PasswordUtils {

    protected static final int OFFSET = 7;
    protected static final String FTP_PWD = "prereq.ftp.password";

    /**
     * Encodes a password using simple character substitution
     */
    public static String encodePassword(String pwd) {
        // Each character's base-36 value is raised by OFFSET and wrapped into 2..35. For example,
        // 'a' (10) becomes 17, which is 'h', and 'z' (35) becomes 42, which wraps to 2 + 6 = 8,
        // which is '8'.
        char[] pwdChars = pwd.toCharArray();
        for (int i = 0; i < pwdChars.length; i++) {
            char c = pwdChars[i];
            int index = Character.getNumericValue(c);
            index += OFFSET;
            if(index > 35) {
                index = 2 + (index - 36);
            }
            c = Character.forDigit(index, 36);
            pwdChars[i] = c;
        }
        String ePwd = new String(pwdChars);
        //prepend so we know it's been encoded
        ePwd = "___" + ePwd;
        return ePwd;
    }

    /**
     * Decodes a password encoded by encodePassword
     */
    public static String decodePassword(String pwd) {
        // Input without the "___" marker is treated as plain text and returned unchanged.
        if(!pwd.startsWith("___")) {
            return pwd;
        }
        pwd = pwd.substring(3);
        char[] pwdChars = pwd.toCharArray();
        for (int i = 0; i < pwdChars.length; i++) {
            char c = pwdChars[i];
            int index = Character.getNumericValue(c);
            index -= OFFSET;
            // This mirrors the encode wrap: '8' gives 8 - 7 = 1, which is below 2, so the result
            // is 36 - 1 = 35, which is 'z'.
            if (index < 2) {
                index = 36 - (2 - index);
            }
            c = Character.forDigit(index, 36);
            pwdChars[i] = c;
        }
        return new String(pwdChars);
    }



    public static void main(String[] args){
        try {
            // Needs a command and a file path; with fewer arguments it prints usage and exits.
            if(args.length < 2 || args[0] == null || args[1] == null){
                System.out.println("Usage: wsPwdUtil (encode | decode) <property file>");
                System.exit(-1);
            }
            String cmd = args[0];
            File propFile = new File(args[1]);
            //Load the properties (without overrides)
            Properties props = new Properties();
            props.load(new FileInputStream(propFile));

            //for ease, we'll parse out the one property of interest
            String pwd = props.getProperty(FTP_PWD);
            // Any command other than "encode" decodes. The file is rewritten only when the
            // property is present, and an I/O failure is just printed.
            if(pwd != null){
                if(cmd.equalsIgnoreCase("encode")){
                    String ePwd = PasswordUtils.encodePassword(pwd);
                    props.setProperty(FTP_PWD, ePwd);
                } else {
                    String dPwd = PasswordUtils.decodePassword(pwd);
                    props.setProperty(FTP_PWD, dPwd);
                }
                props.save(new FileOutputStream(propFile), "Password Property Modified");
            }
       } catch(IOException ioex){
           ioex.printStackTrace();
       }
    }


}
