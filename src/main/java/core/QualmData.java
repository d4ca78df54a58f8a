/*
 * Holds a whole show (title, device type, patches, triggers and cue streams) and writes it as one
 * XML document. writeToFile first calls assignChannels, which gives each keyboard one input
 * channel and then hands out output channels numbered after all inputs. Every later section looks
 * channels up in that map, so it must be built before anything is written. Patch ids made of the
 * name plus volume percent are built both in the patch list and in each cue's program changes, and
 * the two must keep the same form.
 */
package core;

import common.collection.NotifyingList;
import common.tuple.Pair;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A collection of data.  This stores everything together.
 */
public class QualmData implements Serializable
{
	public String title;
	public String deviceType;
	public List<Patch> patches;

	public List<Trigger> triggers;
	public List<CueStream> cueStreams;

	/**
	 * Creates new keyboard script.
	 */
	public QualmData()
	{
		this("New Qualm File", "Roland JV-1080", new NotifyingList<Patch>(),
			 new NotifyingList<Trigger>(), new NotifyingList<CueStream>());
	}

	/**
	 * Creates new keyboard script.
	 */
	public QualmData(String title, String deviceType, List<Patch> patches,
			List<Trigger> triggers, List<CueStream> cueStreams)
	{
		this.title = title;
		this.deviceType = deviceType;
		this.patches = patches;
		this.triggers = triggers;
		this.cueStreams = cueStreams;
	}

	/**
	 * Add a new cue stream to the file data.
	 */
	public void addCueStream(CueStream cueStream)
	{
		cueStreams.add(cueStream);
	}

	/**
	 * Distribute the input MIDI channels among the cue streams, and assign
	 * output channels based on the cue streams and the keyboards in those
	 * streams.
	 */
	private Map<CueStream, Map<Keyboard, Pair<Integer, List<Integer>>>> assignChannels()
	{
		Map<CueStream, Map<Keyboard, Pair<Integer, List<Integer>>>> result =
			new HashMap<CueStream, Map<Keyboard, Pair<Integer, List<Integer>>>>();
		int inputChannel = 1;
		// Inputs take 1 to countNumInputs(), so outputs start just above them; e.g. two streams
		// with one and two keyboards take inputs 1 to 3 and outputs from 4 on.
		int outputChannel = countNumInputs() + 1;

		for (CueStream cueStream : cueStreams)
		{
			Map<Keyboard, Pair<Integer, List<Integer>>> entry =
				new HashMap<Keyboard, Pair<Integer, List<Integer>>>();
			for (Keyboard keyboard : cueStream.getKeyboards())
			{
				// A keyboard gets as many output channels as the most patches any single cue puts
				// on it; e.g. cues with 1 and 3 patches on it give 3 consecutive channels.
				int numChannels = cueStream.getInputChannelsNeededFor(keyboard);
				List<Integer> outputChannels = new ArrayList<Integer>(numChannels);
				for (int i = 0; i < numChannels; i++)
					outputChannels.add(outputChannel++);
				// The input channel is taken even when a keyboard needs no outputs, which keeps
				// the total equal to countNumInputs.
				entry.put(keyboard, Pair.make(inputChannel++, outputChannels));
			}
			result.put(cueStream, entry);
		}
		return result;
	}

	/**
	 * Counts the input channels that assignChannels gives out: one for each keyboard of every
	 * cue stream.
	 */
	private int countNumInputs()
	{
		int count = 0;
		for (CueStream cueStream : cueStreams)
			count += cueStream.getKeyboards().size();
		return count;
	}

	/**
	 * Computes the patches needed for the cue streams.
	 * @return list of pairs, where the first element is the patch needed and
	 * the second is the volume the patch is used at in the song.
	 */
	private List<Pair<Patch, Integer>> computePatches()
	{
		List<Pair<Patch, Integer>> result = new LinkedList<Pair<Patch, Integer>>();
		for (CueStream cueStream : cueStreams)
		{
			for (Cue cue : cueStream.getCues())
			{
				for (PatchUsage patchUsage : cue.patches)
				{
					Pair<Patch, Integer> pair = Pair.make(patchUsage.patch, patchUsage.volume);
					// Pairs are kept once per patch and volume, so a patch used at two volumes
					// gives two entries, in first-use order across streams and cues.
					if (!result.contains(pair))
						result.add(pair);
				}
			}
		}
		return result;
	}

	private List<Integer> collectAllOutputChannels(
		Map<Keyboard, Pair<Integer, List<Integer>>> map)
	{
		// Output channels of one stream's keyboards are joined in HashMap iteration order, not
		// keyboard list order.
		List<Integer> result = new LinkedList<Integer>();
		for (Pair<Integer, List<Integer>> value : map.values())
			result.addAll(value._2());
		return result;
	}

	private Map<Keyboard, Iterator<Integer>> buildCounterMap(
		Map<Keyboard, Pair<Integer, List<Integer>>> map)
	{
		// Each keyboard gets a fresh iterator, so the n-th patch on a keyboard in a cue takes that
		// keyboard's n-th output channel; next() stays in range because assignChannels sized each
		// list to the largest per-cue count.
		Map<Keyboard, Iterator<Integer>> result =
			new HashMap<Keyboard, Iterator<Integer>>();
		for (Keyboard keyboard : map.keySet())
			result.put(keyboard, map.get(keyboard)._2().iterator());
		return result;
	}

	/**
	 * Escapes text for an XML element or for an attribute in single quotes, so names such as
	 * "Rock & Roll" or "Band's" keep the file well formed.
	 */
	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Writes the QualmData information out to an XML file.
	 * @param filename name of the file to write to.
	 * @throws java.io.IOException if anything goes wrong during IO
	 */
	public void writeToFile(String filename) throws IOException
	{
		// The suffix is added only when missing, so "show" and "show.xml" write the same file.
		String xmlFilename = filename.endsWith(".xml") ? filename : filename + ".xml";

		Map<CueStream, Map<Keyboard, Pair<Integer, List<Integer>>>> channelAssignments = assignChannels();

		PrintWriter writer = new PrintWriter(new FileWriter(xmlFilename));

		writer.println("<?xml version='1.0' standalone='yes'?>");
		writer.println("<!DOCTYPE qualm-data PUBLIC '-//QUALM/DTD Qualm Data//EN' 'qualm.dtd'>");
		writer.println();

		writer.println("<qualm-data>");
		writer.println("  <title>" + escape(title) + "</title>");
		writer.println();

		writer.println("  <midi-channels>");
		for (CueStream cueStream : cueStreams)
		{
			Map<Keyboard, Pair<Integer, List<Integer>>> map = channelAssignments.get(cueStream);
			// Keyboards are listed in HashMap order, so these lines may not follow the stream's
			// keyboard list.
			for (Keyboard keyboard : map.keySet())
			{
				int inputChannel = map.get(keyboard)._1();
				writer.println("    <channel num='" + inputChannel + "' device-type='" + escape(deviceType) + "'>" +
						   escape(cueStream.getID()) + " (" + escape(keyboard.name) + ")</channel>");
			}
		}
		writer.println();
		for (CueStream cueStream : cueStreams)
		{
			Map<Keyboard, Pair<Integer, List<Integer>>> map = channelAssignments.get(cueStream);
			for (Pair<Integer, List<Integer>> pair : map.values())
			{
				List<Integer> outputChannels = pair._2();
				// Labels L1, L2 and so on appear only when a keyboard has more than one output
				// channel, and the counter restarts for each keyboard.
				int counter = 1;
				for (int outputChannel : outputChannels)
				{
					writer.println("    <channel num='" + outputChannel + "' device-type='" + escape(deviceType) + "'>" +
							   escape(cueStream.getID()) + ((outputChannels.size() > 1) ? " (L" + (counter++) + ")" : "") +
							   "</channel>");
				}
				writer.println();
			}
		}
		writer.println("  </midi-channels>");
		writer.println();

		writer.println("  <patches>");
		List<Pair<Patch, Integer>> patchList = computePatches();
		for (Pair<Patch, Integer> patchInfo : patchList)
		{
			Patch patch = patchInfo._1();
			int volume = patchInfo._2();
			String name = escape(patch.name);
			// This id must match the one built for each cue's program changes below.
			String patchID = name + " " + volume + "%";
			writer.println("    <patch id='" + patchID + "' bank='" + escape(patch.bank) +
						   "' num='" + patch.number + "' volume='" + volume + "%'>" +
						   name + "</patch>");
		}
		writer.println("  </patches>");

		for (CueStream cueStream : cueStreams)
		{
			Map<Keyboard, Pair<Integer, List<Integer>>> map = channelAssignments.get(cueStream);
			// A stream with no keyboard flagged main uses its first keyboard, as the editor does when
			// it moves usages to new keyboards.
			Keyboard mainKeyboard = Keyboard.findMain(cueStream.getKeyboards());
			// The main keyboard's input carries the stream-wide triggers: its high note as a
			// forward trigger and its low note as a reverse one.
			int mainKeyboardChannel = map.get(mainKeyboard)._1();
			List<Integer> allOutputChannels = collectAllOutputChannels(map);

			writer.println();
			writer.println("  <cue-stream id='" + escape(cueStream.getID()) + "'>");
			writer.println("    <global>");

			writer.println("      <trigger><note-on channel='" + mainKeyboardChannel +
					"' note='" + mainKeyboard.high + "'/></trigger>");
			writer.println("      <trigger reverse='yes'><note-on channel='" + mainKeyboardChannel +
					"' note='" + mainKeyboard.low + "'/></trigger>");
			writer.println();

			// Sustain from the main keyboard alone is copied to every output channel of the
			// stream.
			for (int outputChannel : allOutputChannels)
			{
				writer.println("      <map-events>");
				writer.println("        <map-from><control-change channel='" + mainKeyboardChannel +
						   "' control='sustain'/></map-from>");
				writer.println("        <map-to><control-change channel='" + outputChannel +
						   "' control='sustain'/></map-to>");
				writer.println("      </map-events>");
			}
			// Note-offs from each keyboard's input go to all of that keyboard's outputs, so every
			// layered patch gets the release.
			for (Pair<Integer, List<Integer>> value : map.values())
			{
				for (int outputChannel : value._2())
				{
					writer.println("      <map-events>");
					writer.println("        <map-from><note-off channel='" +
								   value._1() + "'/></map-from>");
					writer.println("        <map-to><note-off channel='" +
								   outputChannel + "'/></map-to>");
					writer.println("      </map-events>");
				}
			}
			writer.println("    </global>");
			writer.println();

			for (Cue cue : cueStream.getCues())
			{
				writer.println("    <cue song='" + escape(cue.song) + "' measure='" + escape(cue.measure) + "'>");
				// A fresh counter map per cue restarts numbering, so a cue's first patch on a
				// keyboard takes that keyboard's first output channel.
				Map<Keyboard, Iterator<Integer>> iters = buildCounterMap(map);
				writer.println("      <events>");
				for (PatchUsage patchUsage : cue.patches)
				{
					String patchID = escape(patchUsage.patch.name) + " " + patchUsage.volume + "%";
					writer.println("        <program-change channel='" + iters.get(patchUsage.keyboard).next() +
							"' patch='" + patchID + "'/>");
				}
				writer.println("      </events>");
				// Rebuilt so each note mapping uses the same output channel as its patch's program
				// change above.
				iters = buildCounterMap(map);
				for (PatchUsage patchUsage : cue.patches)
				{
					String rangeString = (patchUsage.noteRange.type == NoteRangeOptions.Type.WHOLE_KEYBOARD) ?
						"" : " note='" + patchUsage.noteRange.toString() + "'";
					// Notes from the keyboard's input, limited to the range when one is set, go to
					// that patch's output channel.
					writer.println("      <map-events><map-from><note-on channel='" +
								   map.get(patchUsage.keyboard)._1() + "'" + rangeString + "/>" +
								   "</map-from><map-to><note-on channel='" + iters.get(patchUsage.keyboard).next() +
								   "'/></map-to></map-events>");
				}
				for (TriggerUsage triggerUsage : cue.triggers)
				{
					int delay = triggerUsage.trigger.delay;
					String rangeString = (triggerUsage.trigger.noteRange.type == NoteRangeOptions.Type.WHOLE_KEYBOARD) ?
						"" : " note='" + triggerUsage.trigger.noteRange.toString() + "'";
					String reverseString = triggerUsage.trigger.reverse ? " reverse='yes'" : "";
					// A zero delay leaves the attribute out; any other value is written as is.
					if (delay == 0)
					{
						writer.println("      <trigger" + reverseString + "><note-on channel='" +
									   map.get(triggerUsage.keyboard)._1() + "'" + rangeString + "/></trigger>");
					}
					else
					{
						writer.println("      <trigger delay='" + delay + "'" + reverseString + "><note-on channel='" +
									   map.get(triggerUsage.keyboard)._1() + "'" + rangeString + "/></trigger>");
					}
				}
				writer.println("    </cue>");
			}
			writer.println();
			writer.println("  </cue-stream>");
		}
		writer.println("</qualm-data>");

		// PrintWriter keeps write errors to itself, so a failed write is reported here.
		writer.close();
		if (writer.checkError())
			throw new IOException("Unable to write " + xmlFilename);
	}
}
