/**
 * An item of the shop. The effects are percentages, as PetSimulation.consumeItem applies them.
 */
public final class ShopItem
{
    /**
     * Shown in the shop list and on the Pet Info screen.
     */
    public String name;
    public String description;
    /**
     * Compared with the pet's money before a purchase, and shown beside the name.
     */
    public int price;
    /**
     * When false, the shop refuses a second purchase once one copy is owned.
     */
    public boolean multiple;

    /**
     * The effects stay 0 unless setEffects is called after construction.
     */
    public int health = 0;
    public int cuddliness = 0;
    public int food = 0;
    public int happiness = 0;
    public int grooming = 0;

    public ShopItem( String name, String description, int price, boolean multiple )
    {
        this.name = name;
        this.description = description;
        this.price = price;
        this.multiple = multiple;
    }

    public final void setEffects( int health, int cuddliness, int food, int happiness, int grooming )
    {
        this.health = health;
        this.cuddliness = cuddliness;
        this.food = food;
        this.happiness = happiness;
        this.grooming = grooming;
    }
}
