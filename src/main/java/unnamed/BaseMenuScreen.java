/*
 * Base for screens that list the child items of a GameSession and run a per-item action when one
 * is chosen. The action is a PageHandler looked up in the shared handlers table by the selected
 * child's name. A confirmed list choice arrives through onResult and goes to activate. A state
 * entered with a NetRequest goes to onStateEntered, which passes that request to the handler.
 * Either path shows an "unsupported" dialog when no handler matches.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public abstract class BaseMenuScreen extends AppScreen implements ResultListener
{
	protected GameSession items;

	protected ItemList itemList;

	private Hashtable handlers;

	private PageHandler cachedHandler;

	protected BaseMenuScreen(BaseScreen parent, GameSession items, Hashtable handlers)
	{
		super(parent);
		this.items = items;
		this.handlers = handlers;
	}

	public void onResult(ItemList list)
	{
		this.activate();
	}

	public void onCancel()
	{
		if(this.parent != null)
		{
			this.display.replaceState(this.parent);
		}

	}

	public final GameSession getItems()
	{
		return this.items;
	}

	/**
	 * Scans children for an equal id and moves the list selection to that row. With duplicate ids
	 * the last match wins, and with no match the selection stays as it was.
	 */
	public final void selectItem(GameSession item)
	{
		for(int i = 0; i < this.items.children.length; ++i)
		{
			if(this.items.children[i].id == item.id)
			{
				this.itemList.setSelectedIndex(i);
				this.cachedHandler = null;
			}
		}

	}

	public final GameSession getSelectedItem()
	{
		// getSelectedIndex is used as the index into children, so list rows and children must stay in
		// the same order.
		return this.items.children[this.itemList.getSelectedIndex()];
	}

	public final void activate()
	{
		PageHandler handler;
		if((handler = this.findHandler()) != null)
		{
			handler.onAction(this, this.getSelectedItem());
		}
		else
		{
			this.showUnsupported();
		}
	}

	/**
	 * Returns null when the table has no entry for the selected child's name; callers then show
	 * the unsupported dialog.
	 */
	public final PageHandler findHandler()
	{
		PageHandler handler = (PageHandler)this.handlers.get(this.getSelectedItem().getName());
		return handler;
	}

	public abstract void handleEvent(NetRequest request);

	public final void showScreen(BaseScreen screen)
	{
		this.display.pushState(screen);
	}

	public final void replaceScreen(BaseScreen screen)
	{
		this.display.replaceState(screen);
	}

	/**
	 * IOExceptions from the handler are routed to handleError together with the same request, so
	 * they do not propagate to the caller.
	 */
	public void onStateEntered(NetRequest request)
	{
		PageHandler handler;
		if((handler = this.findHandler()) != null)
		{
			try
			{
				handler.onActionWithData(this, this.getSelectedItem(), request);
			}
			catch(IOException e)
			{
				this.handleError(e, request);
			}
		}
		else
		{
			this.showUnsupported();
		}
	}

	private void showUnsupported()
	{
		this.display.pushState(new MessageDialog(this, Labels.unsupportedTitle, Labels.unsupportedError));
	}
}
