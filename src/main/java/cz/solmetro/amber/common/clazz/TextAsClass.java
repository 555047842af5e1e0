/*
 * Resolves a class from the name a Text yields, using Class.forName with the caller's class
 * loader, which also initializes it. A missing class is rethrown as IOException.
 */
package cz.solmetro.amber.common.clazz;

import cz.solmetro.amber.common.Clazz;
import cz.solmetro.amber.common.Text;

import java.io.IOException;

public class TextAsClass implements Clazz {

    private final Text text;

    public TextAsClass(Text text) {
        this.text = text;
    }

    @Override
    public Class<?> asClass() throws IOException {
        try {
            return Class.forName(text.asString());
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
