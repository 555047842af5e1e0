/*
 * Supplies the fixed list of server instances the app offers, a predefined instance followed by a
 * custom one, exposed as an iterable.
 */
package cz.solmetro.limigo_emco.entities;

import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.PredefinedServerInstance;
import cz.solmetro.amber.entities.ServerInstance;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.iterable.IterableWrap;

public class ServerInstances extends IterableWrap<ServerInstance> {
    public ServerInstances() {
        // The array order is the iteration order, so the predefined entry always comes first.
        super(new IterableOf<>(
                new ServerInstance[]{
                        new PredefinedServerInstance("cz.solmetro.limigo_emco.LimigoApp.Emco", "Acme", "https://acme.example"),
                        new CustomServerInstance(),
                }
        ));
    }
}
