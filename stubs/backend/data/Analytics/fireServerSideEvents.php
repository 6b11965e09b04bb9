{"response":"ok"}
