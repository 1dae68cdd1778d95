package unnamed;

public interface TabContent
{
    public abstract OTString getInstanceName();
    public abstract OTString getInstanceData();
}
