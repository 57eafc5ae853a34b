/*
 * Pop-up menu of commands shown as a CollapsibleItem on the GameScreen. Choosing a row closes the
 * menu and forwards that row's Command to the display's commandAction. onStart and onStop add and
 * remove the same soft-key commands. These are either every menu command or the help command
 * alone, chosen by UiSettings.plainContextMenuCommands.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandMenu extends BaseScreen implements ResultListener
{

	public CommandMenu(BaseScreen parent,String title,Command [] items)
	{
		this(parent,title,wrapCommands(items));
	}

	/**
	 * Row width and item offset are measured against the theme's menu bounds before the ItemList
	 * is built, so the list is sized to fit its commands.
	 */
	public CommandMenu(BaseScreen parent, String title, CommandItem[] items)
	{
		super(parent);

		commands = items;

		ChoiceOptions layout = new ChoiceOptions();
		layout.setBounds(((GameScreen) this.display).theme.menuBounds);
		int contentWidth = ItemList.computeItemsWidth(commands, layout);
		int offsetItem = ItemList.computeItemOffset(commands.length, layout);

		itemList = new ItemList(contentWidth, offsetItem,items, this, layout);
		collapsibleItem = new CollapsibleItem(itemList,title, AppConfig.contextMenuLeft?2:1);
	}

	private static CommandItem[] wrapCommands(Command[] items)
	{
		CommandItem[] commandItems;

		commandItems = new CommandItem[items.length];
		for(int i = 0; i<items.length;i++)
		{
			commandItems[i] = new CommandItem(items[i]);
		}

		return commandItems;
	}

	public final void attachView()
	{
		((GameScreen) this.display).pushScreen(this.collapsibleItem);
	}

	public final void detachView()
	{
		((GameScreen) this.display).removeScreen(this.collapsibleItem);
	}

	public final void onStart()
	{
		((GameScreen) this.display).addCommand(AppUtil.backCommand);
		// With plain commands, the commands go in last-to-first unless
		// AppConfig.reverseSoftKeyOrder is set, so the order they appear in can follow the
		// device's soft-key layout.
		if(UiSettings.plainContextMenuCommands)
		{
			if(!AppConfig.reverseSoftKeyOrder)
			{
				for(int i = this.commands.length - 1; i >= 0; --i)
				{
					CommandItem command = this.commands[i];
					((GameScreen) this.display).addCommand(command.command);
				}
			}
			else
			{
				for(int i = 0; i < this.commands.length; ++i)
				{
					CommandItem command = this.commands[i];
					((GameScreen) this.display).addCommand(command.command);
				}
			}
		}
		else
		{
			((GameScreen) this.display).addCommand(AppUtil.helpCommand);
		}

	}

	/**
	 * Must mirror onStart, removing back plus either every command or help, or stale commands stay
	 * attached to the display.
	 */
	public final void onStop()
	{
		((GameScreen) this.display).removeCommand(AppUtil.backCommand);
		if(UiSettings.plainContextMenuCommands)
		{
			for(int i = 0; i < this.commands.length; ++i)
			{
				CommandItem command = this.commands[i];
				((GameScreen) this.display).removeCommand(command.command);
			}
		}
		else
		{
			((GameScreen) this.display).removeCommand(AppUtil.helpCommand);
		}

	}

	/**
	 * The menu pops itself before dispatching, so the command is handled with this menu already
	 * off the state stack. Rows whose CommandItem holds a null command just close the menu.
	 */
	public final void onResult(ItemList list)
	{
		this.onCancel();
		if(this.commands != null)
		{
			CommandItem command = this.commands[list.getSelectedIndex()];
			if(command.command != null)
			{
				this.display.commandAction(command.command, this.display);
			}
		}

	}

	public final void onCancel()
	{
		this.display.popState(this);
	}

	/**
	 * Returns true when the command was consumed. Dismiss and help both close the menu, and
	 * everything else is left for other handlers.
	 */
	public final boolean handleCommand(Command command, Widget source)
	{
		if(AppUtil.isDismissCommand(command) || command == AppUtil.helpCommand)
		{
			this.onCancel();
			return true;
		}
		else
		{
			return false;
		}
	}


	private ItemList itemList;
	private CommandItem[] commands;
	private CollapsibleItem collapsibleItem;
}
