package formtest.prompts;

import com.jaltatia.sce.runtime.Format;
import com.jaltatia.sce.runtime.MediaInfo;
import com.jaltatia.sce.runtime.Prompt;
import com.jaltatia.sce.runtime.PromptElement;

/**
 * Prompt of FormRenderingTest: text, an SSML break with two format options, an image and two
 * phraseset phrases.
 */
public class AskNumber extends Prompt {

	public void buildPrompt() {
		add(1, new PromptElement(PromptElement.TEXT, "Please key your number."));
		add(1, new PromptElement(PromptElement.XML_TAG_FULL, "break", new Format().put("strength", "weak").put("time", "500ms")));
		add(1, new MediaInfo("logo.png", MediaInfo.OTHER, "", 0, 0, 5, 0, 0, 0, 0, "") {
			@Override
			public int hookGetMediaType(int type, String src) {
				return src.endsWith(".png") ? MediaInfo.IMAGE : type;
			}
		});
		add(1, new PromptElement(PromptElement.PHRASESET, "Sounds:hello"));
		add(1, new PromptElement(PromptElement.PHRASESET, "Sounds:goodbye"));
	}
}
