package com.bridabex.whiteglove.bl.calendar;

import android.widget.EditText;

import app.common.ui.util.ActivityHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class TextHelper {
	
	/**
	 * Chooses best text from multiple separate inputs. If there are two texts,
	 * combines them; if there's only one, uses that; else uses placeholder
	 */
	public String chooseText(String textA, String textB, String placeholder, String separator)
	{
		String text = null;
		// Calls trim() on both inputs, so a null textA or textB throws instead of falling back to
		// the placeholder.
		if (!textA.trim().equals("") && !textB.trim().equals(""))
		{
			// Both parts are non-blank here; each keeps its own surrounding whitespace and only
			// the separator goes between them.
			text = ActivityHelper.join(textA, separator, textB);
		}
		else
		{
			if (!textA.trim().equals(""))
			{
				text = textA;
			}
			else if (!textB.trim().equals(""))
			{
				text = textB;
			}
			else
			{
				text = placeholder;
			}
		}
		return text;
	}
	
	/**
	 * Ensure that phone form field contains a valid phone
	 * @param phoneField form input field element
	 * @return false if the field holds an invalid phone number
	 */
	public Boolean validatePhoneInput(EditText phoneField) {
		Boolean result = true;
		// An empty field counts as valid, so this only rejects text that is present and malformed.
		if (!ActivityHelper.isTextEqual(phoneField, ""))
		{
			String number = phoneField.getText().toString().trim();
			if (!isValidPhone(number))
			{
				phoneField.requestFocus();
				// The pattern requires dashes, so "2125551234" or "(212) 555-1234" is rejected
				// even with ten digits.
				String errorText = "Please enter a valid phone number of the form ANN-NNN-NNNN, where A is between 2 and 9 and N is between 0 and 9";
				phoneField.setError(errorText);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Return text unless it's blank, in which case return placeholder
	 * @param text source text
	 * @param placeholder text used when the source is blank
	 * @return text or placeholder
	 */
	public String nonBlankOrDefault(String text, String placeholder) {
		return text.trim().equals("") ? placeholder : text;
	}

	/**
	 * Validates a phone input on telephone form
	 */
	public Boolean isValidPhone(String number) {
		// The first digit must be 2-9 and the dashes are required; surrounding whitespace is
		// trimmed before matching.
		return number.trim().matches("^[2-9]\\d{2}-\\d{3}-\\d{4}$");
	}
	

	/**
	 * Write text content to a file
	 */
	public boolean writeTextToFile(String writeText, String path) {
		Boolean result = false;
		File file = new File(path);
		OutputStreamWriter out = null;
		FileOutputStream fos = null;
		try {

			// FileOutputStream truncates an existing file. Any failure, including a missing
			// directory, leaves the result false.
			fos = new FileOutputStream(file); 
			out = new OutputStreamWriter(fos);
			out.write(writeText);
			out.flush();
			result = true;
			
		}
		catch (Exception e) {
		}
		finally {
			if (out != null) {
				try {
					// Closing the writer also closes fos. If the writer was never built, fos is
					// not closed here.
					out.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Validates an email input field so it matches a basic email address pattern
	 */
	public Boolean validateEmailInput(EditText emailField) {
		Boolean result = true;
		if (!ActivityHelper.isTextEqual(emailField, ""))
		{
			String email = emailField.getText().toString().trim();
			if (!email.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"))
			{
				emailField.requestFocus();
				String errorText = "Please enter a valid email address";
				emailField.setError(errorText);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Returns false for blank text, text that is not an integer, or an integer outside the
	 * inclusive range [minOption, maxOption].
	 */
	public Boolean validateIntegerInRange(EditText intField, int minOption, int maxOption) {
		Boolean result = false;
		int selection = -1;
		String selectionStr = ActivityHelper.getText(intField);
		if (selectionStr.trim().equals(""))
		{
			result = false;
		}
		else
		{
			Boolean success;
			try 
			{
				selection = Integer.valueOf(selectionStr.trim());
				success = true;
			}
			catch (Exception e) 
			{
				success = false;
			}
			if (success) {
				selection = Integer.valueOf(selectionStr.trim());
				result = minOption <= selection && selection <= maxOption;			
			}
		}
		return result;
	}
	
	/**
	 * Reads a text file, joining its lines; on a read error returns what was read so far
	 */
	public String readTextFile(String path) {
		File file = new File(path);
		BufferedReader br = null;
		StringBuilder text = new StringBuilder();
		try {
			// FileReader uses the platform default charset.
			br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
			    // readLine drops the line breaks, so "a\nb" comes back as "ab".
			    text.append(line);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(br != null){
				try{
					br.close();
				}
			    catch(IOException e){
			        e.printStackTrace();
			    }
			}
		}
		return text.toString();
	}

	/**
	 * Reads all text content from an inputStream and then closes stream, stripping control
	 * and format characters (such as a BOM)
	 */
	public String readStream(InputStream stream) {
		BufferedReader in = new BufferedReader(new InputStreamReader(stream));
	    StringBuilder builder = new StringBuilder();
	    String line;
	    try {
	        while((line = in.readLine()) != null) {
	            builder.append(line);
	        }
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    finally{
			try {
				if(stream != null)
		           stream.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// \p{C} removes control, format and unassigned code points after the lines are joined,
		// which drops tabs as well as a BOM.
		return builder.toString().replaceAll("\\p{C}", "");
	}
}
