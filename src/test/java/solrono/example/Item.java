package solrono.example;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import solrono.fwk.bo.IBasicEntite;

/**
 * The example's entity. In findObjectByNamedQuery an array value is bound as the list ":p" plus
 * its index: ":p1" when it is given second, ":p0" when it is given first.
 */
@Entity
@NamedQueries({
        // The positional ? is bound from the first argument, ahead of any list.
        @NamedQuery(name = "Item.countByCategory", query = "select count(i) from Item i where i.category = ?"),
        @NamedQuery(name = "Item.byCategoryAndNames", query = "from Item i where i.category = ? and i.name in (:p1) order by i.name"),
        @NamedQuery(name = "Item.byNamesAndCategory", query = "from Item i where i.category = ? and i.name in (:p0)") })
public class Item implements IBasicEntite<Long>
{
    // Null until persist assigns a generated value.
    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private String category;

    // Needed by JPA and by the bean mapping of native rows.
    public Item()
    {
    }

    public Item(String pName, String pCategory)
    {
        name = pName;
        category = pCategory;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String pName)
    {
        name = pName;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String pCategory)
    {
        category = pCategory;
    }
}
