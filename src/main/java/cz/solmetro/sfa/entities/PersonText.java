/*
 * Formats a person's name as last name, a space, then first name, and offers a function that
 * builds that string from any entity.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Text;
import cz.solmetro.amber.text.Joined;
import cz.solmetro.amber.text.TextWrap;

public class PersonText extends TextWrap
{
    public PersonText(Text firstName, Text lastName)
    {
        // The order is surname first: a first name "A" and a last name "B" give "B A".
        super(new Joined(" ",
                lastName,
                firstName));
    }
    
    public static final class ListFunc<ENTITY> implements Function<ENTITY, String>
    {
        private final Function<ENTITY, String> firstName;
        private final Function<ENTITY, String> lastName;
        
        public ListFunc(Function<ENTITY, String> firstName, Function<ENTITY, String> lastName)
        {
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        public String apply(ENTITY entity) throws Exception
        {
            // The lambdas defer the calls to the name functions until asString runs, so exceptions
            // from them surface from apply.
            return new PersonText(
                    () -> firstName.apply(entity),
                    () -> lastName.apply(entity)).asString();
        }
    }
}
