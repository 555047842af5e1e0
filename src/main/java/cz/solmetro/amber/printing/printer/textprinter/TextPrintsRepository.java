/*
 * Repository for saved text prints: an ArticleRepositoryWrap around an ExternalFileRepository
 * named prints, which gets the context through a Value supplier.
 */
package cz.solmetro.amber.printing.printer.textprinter;

import android.content.Context;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.io.ArticleRepositoryWrap;
import cz.solmetro.amber.io.ExternalFileRepository;

@SuppressWarnings({"ClassExplicitlyExtendsObject", "ImplicitNullAnnotation", "DoubleNegation"})
public final class TextPrintsRepository extends ArticleRepositoryWrap {
    public TextPrintsRepository(Value<? extends Context> context) {
        super(new ExternalFileRepository(context, () -> "prints"));
    }
}
