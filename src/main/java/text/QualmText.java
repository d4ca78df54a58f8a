package text;

import common.collection.NotifyingList;

import core.Cue;
import core.CueStream;
import core.Keyboard;
import core.NoteRangeOptions;
import core.Patch;
import core.QualmData;
import core.Trigger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class QualmText {

	private static final boolean TEST = false;
	
	/**
	 * Expects two arguments: input filename and output filename
	 *
	 */
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("QualmText expects exactly 2 arguments, the input filename and the output filename.");
			System.exit(-1);
		}
		String inFilename = args[0];
		String outFilename = args[1];
		
		try{
			// Get cleaned up lines
			List<String> lines = QualmText.getLines(inFilename);
			
			//Populate QualmData
			QualmData data = QualmText.createData(lines);
			
			// Lines are kept trimmed, so a "Cues:" line with surrounding spaces is found too.
			int cueStart = lines.indexOf("Cues:");
			
			//Populate List of Patches
			List<Patch> patches = QualmText.populatePatches(lines.subList(3, cueStart));
			
			//Populate Cues in the CueStreams
			QualmText.populateCues(data, patches, lines.subList(cueStart+1, lines.size()));
			
			//Write the file
			data.writeToFile(outFilename);
			System.out.println("Success!");
			
		}catch(IOException ioe){
			System.err.println("QualmText failed due to IOException:\n" + ioe.getMessage());
		}catch(NumberFormatException nfe){
			System.err.println("QualmText failed due to a malformed number:\n" + nfe.getMessage());
		}
	}
	
	/* Static helper methods */
	
	/**
	 * Gets the non-blank lines from the text file and discards the rest
	 * @throws IOException 
	 */
	private static List<String> getLines(String filename) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(filename));
		String line;
		
		List<String> result = new LinkedList<String>();
		
		while((line = reader.readLine()) != null){
			String trimmed = line.trim();
			// The trimmed line is kept, so indented lines pass the later prefix checks.
			if(!trimmed.isEmpty())
				result.add(trimmed);
		}
		
		reader.close();
		return result;
	}
	
	/**
	 * Do we have the title and device name?
	 */
	private static QualmData createData(List<String> lines){
		String title = null;
		String devicename = null;
		if(lines.get(0).startsWith("Title:")){
			// 6 is the length of "Title:", and 7 below is the length of "Device:".
			title = lines.get(0).substring(6).trim();
		}else{
			System.out.println("Title expected on line 1");
			System.exit(-1);
		}
		if(lines.get(1).startsWith("Device:")){
			devicename = lines.get(1).substring(7).trim();
		}else{
			System.out.println("Device name expected on line 2");
			System.exit(-1);
		}
		assert title != null;
		assert devicename != null;
		// Only one stream is created, and populateCues always adds to index 0.
		NotifyingList<CueStream> streams = new NotifyingList<CueStream>(1);
		streams.add(new CueStream("1"));
		return new QualmData(title, devicename, new NotifyingList<>(), new NotifyingList<>(), streams);
	}
	
	/**
	 * Parse the non-empty lines between the Title/Device lines and the "Cues" line
	 * Return a list of Patch instances
	 */
	private static List<Patch> populatePatches(List<String> lines){
		List<Patch> result = new LinkedList<Patch>();
		
		for(String line : lines){
			// Expected form is "name = bank number [volume%]", e.g. "Piano = A 12 80%".
			String[] nameAndBank = line.split("=");
			String[] bankAndNumber = nameAndBank[1].trim().split(" ");
			
			String name = nameAndBank[0].trim();
			String bank = bankAndNumber[0];
			int number = Integer.parseInt(bankAndNumber[1].trim());
			Patch patch;
			if(bankAndNumber.length >= 3){
				String volString = bankAndNumber[2].trim();
				// Strips the percent sign: "80%" gives 80.
				int volume = Integer.parseInt(volString.substring(0, volString.length() - 1));
				patch = new Patch(name, bank, number, volume);
			}else{
				patch = new Patch(name, bank, number);
			}
			result.add(patch);
		}
		return result;
	}
	
	/**
	 * Populate the given data with Cues in to the one CueStream it should have
	 */
	private static void populateCues(QualmData data, List<Patch> patches, List<String> lines){
		Pattern cueHeaderPattern = Pattern.compile("\\w+\\.\\w+:");
		Pattern missingColonPattern = Pattern.compile("\\w+\\.\\w+");
		
		//Need to find the indices in lines where the first line of a new Cue definition occurs
		List<Integer> cueStartIndices = new LinkedList<Integer>();
		for(int i = 0; i < lines.size(); i++){
			// The whole line must match, e.g. "Intro.1:"; the same text without the colon only
			// triggers a warning.
			if(cueHeaderPattern.matcher(lines.get(i)).matches())
				cueStartIndices.add(i);
			else if(missingColonPattern.matcher(lines.get(i)).matches())
				System.out.println("Warning: line " + i + " ('" + lines.get(i) + "') seems to be missing a colon");
		}
		
		int length = cueStartIndices.size();
		for(int i = 0; i < length; i++){
			int index = cueStartIndices.get(i);
			// The last cue runs to the end of the section; lines before the first cue header
			// belong to no cue.
			if(i == length - 1)
				data.cueStreams.get(0).addCue(createCue(lines.subList(index, lines.size()), patches));
			else
				data.cueStreams.get(0).addCue(createCue(lines.subList(index, cueStartIndices.get(i + 1)), patches));
		}
	}
	
	private static final Pattern volumePattern = Pattern.compile("\\d+%");
	/**
	 * Accepts "C4-E5", "-E5", a single note such as "C#4", or a note followed by "-" or "+".
	 */
	private static final Pattern noteRangePattern = Pattern.compile("(([A-Ga-g][#b]?\\d)?-[A-Ga-g][#b]?\\d)|[A-Ga-g][#b]?\\d[-\\+]?");
	
	/**
	 * Create a Cue from the lines
	 * Assume:
	 * 	- first line is just a definition
	 *  - everything else is a either a Patch definition or a Trigger
	 */
	private static Cue createCue(List<String> lines, List<Patch> patches){
		//Assume the first line is just the name
		String[] parts = lines.get(0).split("\\.");
		// Drops the trailing colon, so "Intro.1:" gives the parts "Intro" and "1".
		Cue cue = new Cue(parts[0], parts[1].substring(0, parts[1].length() - 1));
		
		for(int i = 1; i < lines.size(); i++){
			String line = lines.get(i);
			// The empty branch is intended; resolvePatch adds the patch itself. Patch names are
			// tried before the "Trigger" keyword.
			if(QualmText.resolvePatch(line, cue, patches));
			else if(line.startsWith("Trigger")){
				QualmText.addTrigger(cue, line);
			}else{
				System.out.println("Unable to decode line '" + line + "', skipping");
			}
		}
		
		return cue;
	}
	
	/**
	 * Attempts to find the Patch described on the given line and adds it to the given Cue
	 * @param line
	 * @param cue
	 * @param patches list of available Patches
	 * @return true if a Patch was found, false otherwise
	 */
	private static boolean resolvePatch(String line, Cue cue, List<Patch> patches){
		//Find the patch
		Patch patch = null;
		for(Patch p : patches){
			// The longest patch name that is a prefix of the line wins, so "Piano2" is not read
			// as "Piano" followed by "2".
			if(line.startsWith(p.name) && (patch == null || p.name.length() > patch.name.length())){
				patch = p;
			}
		}
		if(patch == null) return false; //no patch was found
		//Patch was found, decode the rest of the line
		String[] data = line.substring(patch.name.length()).trim().split(" ");
		
		if(data.length > 2){
			System.out.println("Too many parameters for Patch '" + line + "', skipping");
			// Returns true even when skipping, so the line is not also reported as undecodable.
			return true;
		}
	
		int volume = patch.defaultVolume;
		String range = "";
		boolean volumeFound = false;
		boolean rangeFound = false;
		for(String datum : data){
			if(!volumeFound && volumePattern.matcher(datum).matches()){
				volume = Integer.parseInt(datum.substring(0, datum.length() - 1));
				volumeFound = true;
			}else if(!rangeFound && noteRangePattern.matcher(datum).matches()){
				range = datum;
				rangeFound = true;
			}else
				System.out.println("Unknown or duplicate parameter '" + datum + "' for Patch '" + line + "', skipping");
		}	
		cue.addPatch(patch, NoteRangeOptions.parseOptions(range), new Keyboard("A0", "C8", "Keyboard", true), volume);
		return true;
	}
	
	/**
	 * Add a trigger to Cue based on the line
	 */
	private static void addTrigger(Cue cue, String line){
		// Removes the 7-character "Trigger" keyword.
		String[] data = line.substring(7).trim().split(" ");
		if(data.length > 3){
			System.out.println("Too many parameters for Trigger '" + line + "', skipping");
			return;
		}
		
		int delay = 0;
		String noteRange = null;
		boolean reverse = false;
		boolean delayFound = false;
		boolean rangeFound = false;
		boolean reverseFound = false;
		for(String datum : data){
			datum = datum.trim();
			if(!delayFound && datum.startsWith("delay=")){
				delay = Integer.parseInt(datum.substring(6).trim());
				delayFound = true;
			}else if(!reverseFound && datum.startsWith("reverse=")){
				reverseFound = true;
				String spec = datum.substring(8).trim().toLowerCase();
				// Any other value leaves reverse false.
				if(spec.equals("yes") || spec.equals("true"))
					reverse = true;
			}else if(!rangeFound && noteRangePattern.matcher(datum).matches()){
				noteRange = datum;
				rangeFound = true;
			}else
				System.out.println("Unknown or duplicate parameter '" + datum + "' for Trigger '" + line + "', skipping");
		}
		if(noteRange == null){
			System.out.println("No note range specified for Trigger '" + line + "', skipping");
			return;
		}
		
		cue.addTrigger(new Trigger(delay, NoteRangeOptions.parseOptions(noteRange), reverse), new Keyboard("A0", "C8", "Keyboard", true));
	}
}
