/*
 * Abstract base for the crawler's states. It holds the crawler they drive and a numeric state ID,
 * and its toString returns the class name. Releasing a state also releases the crawler, and the
 * releasing flag stops nested calls from re-entering.
 */
package com.taltavik.newgameproject.enemies.semibosses.Crawler;

import com.taltavik.newgameproject.enemies.State;

abstract class CrawlerStates extends State
{
	public EnemySemiBossCrawler crawler;
	public int stateId11;
	public CrawlerStates(int _stateId, EnemySemiBossCrawler crawler)
	{
		stateId11 = _stateId;
		this.crawler = crawler;
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
	public boolean releasing = false;

	@Override
	public void deallocateState() {
		if (releasing) {
			return;
		}

		releasing = true;

		if (crawler != null) {
			crawler._deallocateClass();
		}
		crawler = null;

		super.deallocateState();
		releasing = false;
	}
}
