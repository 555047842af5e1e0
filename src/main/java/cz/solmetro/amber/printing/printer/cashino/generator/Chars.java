package cz.solmetro.amber.printing.printer.cashino.generator;

import cz.solmetro.amber.common.Text;
import cz.solmetro.amber.common.text.CharSequenceAsText;
import cz.solmetro.amber.common.text.StringAsText;
import cz.solmetro.amber.utils.StringBuilderEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Chars
		implements Command {
	private final Text text;

	public Chars(CharSequence text) {
		this(new CharSequenceAsText(text));
	}

	public Chars(String text) {
		this(new StringAsText(text));
	}

	public Chars(Text text) {
		this.text = text;
	}


	@Override
	public byte[] asBytes()
			throws IOException {
		// Formatting tags are stripped from the output
		Map<String, byte[]> tags = new HashMap<String, byte[]>();
		tags.put("<bold>", new byte[] {});
		tags.put("</bold>", new byte[] {});
		tags.put("<underline>", new byte[] {});
		tags.put("<underline=1>", new byte[] {});
		tags.put("<underline=2>", new byte[] {});
		tags.put("</underline>", new byte[] {});
		tags.put("<font-size=1,1>", new byte[] {});
		tags.put("<font-size=0,1>", new byte[] {});
		tags.put("<font-size=1,0>", new byte[] {});
		tags.put("</font-size>", new byte[] {});
		tags.put("<reverse>", new byte[] {});
		tags.put("</reverse>", new byte[] {});

		StringBuilderEx rexpr = new StringBuilderEx();
		rexpr.setSeparator("|");
		for (String tag : tags.keySet()) {
			rexpr.append(tag);
		}
		Pattern pattern = Pattern.compile(rexpr.toString());

		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		String chars =
				text
				.asString()
				.replaceAll("<size=[^>]+>|</size>","");

		List<String> parts = splitByTags(chars, pattern);
		for (String part : parts) {
			raw.write(
					tags.containsKey(part) ?
							tags.get(part) :
							part.getBytes("UTF-8")
			);
		}

		return raw.toByteArray();
	}

	private List<String> splitByTags(String input, Pattern tags) {
		Matcher matcher = tags.matcher(input);
		List<String> result = new ArrayList<String>();
		int end = 0;
		while (matcher.find()) {
			result.add(input.substring(end, matcher.start()));
			result.add(matcher.group());
			end = matcher.end();
		}

		if (end < input.length()) {
			result.add(input.substring(end, input.length()));
		}
		return result;
	}
}
