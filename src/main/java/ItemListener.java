/**
 * Callbacks UiItem makes when an item fires or a dialog button is chosen.
 */
public interface ItemListener
{
	public void onItemAction(UiItem item, int action, int actionParam);
	public void onDialogResult(int action, int selectedButton);
}
